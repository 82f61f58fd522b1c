/*
 * Bridges a MaxInterstitialAd's callbacks into a ProducerScope of AdEvent. invoke attaches the ad,
 * revenue and expiration listeners, then suspends until the channel closes and detaches all three.
 */
package pellevan.saykit.core

import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxInterstitialAd
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal class InterstitialWaterfallEventsProducer(
    private val interstitialAd: MaxInterstitialAd,
    private val handler: InterstitialAdHandler
) {

    suspend operator fun invoke(producerScope: ProducerScope<AdEvent>) {
        interstitialAd.setListener(InterstitialAdListener(handler, producerScope))
        interstitialAd.setRevenueListener { ad -> emitAdEvent(producerScope, ad) }
        interstitialAd.setExpirationListener { current, next -> dispatchAdChange(handler, producerScope, current, next) }
        // awaitClose keeps the producer alive; clearing the listeners on close stops callbacks
        // from sending into a closed channel.
        producerScope.awaitClose { clearListeners(interstitialAd) }
    }

    companion object {
        fun clearListeners(interstitialAd: MaxInterstitialAd) {
            with(interstitialAd) {
                setListener(null)
                setRevenueListener(null)
                setExpirationListener(null)
            }
        }
        fun emitAdEvent(scope: ProducerScope<AdEvent>, ad: MaxAd) {
            // trySend does not suspend, and its result is ignored, so an event the channel cannot
            // take is dropped.
            scope.trySend(AdRevenuePaidEvent(AdData(ad)))
        }
        fun dispatchAdChange(handler: InterstitialAdHandler, scope: ProducerScope<AdEvent>, ad: MaxAd, ad2: MaxAd) {
            handler.onAdReloaded(scope, ad, ad2)
        }
    }
}
