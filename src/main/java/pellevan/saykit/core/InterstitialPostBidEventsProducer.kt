/*
 * Bridges a MaxInterstitialAd's callbacks into a ProducerScope of AdEvent values. produce installs
 * the ad, revenue and expiration listeners, then suspends in awaitClose until the channel closes,
 * and then clears all three. Revenue callbacks become AdRevenuePaidEvent values, while ad and
 * expiration callbacks go, with the scope, to the InterstitialPostBiddingLoader.
 */
package pellevan.saykit.core

import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxInterstitialAd
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal class InterstitialPostBidEventsProducer(
    private val interstitialAd: MaxInterstitialAd,
    private val listener: InterstitialPostBiddingLoader,
) {
    suspend fun produce(scope: ProducerScope<AdEvent>) {
        val adListener = AdEventListener(listener, scope)
        interstitialAd.setListener(adListener)
        interstitialAd.setRevenueListener { ad -> sendAd(scope, ad) }
        interstitialAd.setExpirationListener { old, new ->
            listener.onAdReloaded(scope, old, new)
        }
        scope.awaitClose {
            clearListeners(interstitialAd)
        }
    }

    companion object {
        private fun clearListeners(ad: MaxInterstitialAd) {
            ad.setListener(null)
            ad.setRevenueListener(null)
            ad.setExpirationListener(null)
        }

        private fun sendAd(scope: ProducerScope<AdEvent>, ad: MaxAd) {
            val adData = AdData(ad)
            // trySend never suspends, so the event is dropped if the channel is full or closed.
            scope.trySend(AdRevenuePaidEvent(adData))
        }
    }
}
