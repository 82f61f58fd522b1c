/*
 * Producer body for a flow of ad events from one MAX interstitial ad. It installs a listener, a
 * revenue listener and an expiration listener, and each of them pushes into the producer scope. It
 * then suspends until the channel is closed or the collector is cancelled, and at that point all
 * three listeners are cleared.
 */
package pellevan.saykit.core

import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxInterstitialAd
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal class InterstitialLiteEventsProducer(
    private val ad: MaxInterstitialAd,
    private val listenerOwner: InterstitialLiteAdLoader
) : suspend (ProducerScope<AdEvent>) -> Unit {
    override suspend fun invoke(scope: ProducerScope<AdEvent>) {
        ad.setListener(AdEventForwarder(listenerOwner, scope))
        ad.setRevenueListener { ad -> sendAdEvent(scope, ad) }
        ad.setExpirationListener { oldAd, newAd -> dispatchExpiration(listenerOwner, scope, oldAd, newAd) }
        scope.awaitClose { clearListeners(ad) }
    }

    private fun clearListeners(ad: MaxInterstitialAd) {
        ad.setListener(null)
        ad.setRevenueListener(null)
        ad.setExpirationListener(null)
    }

    private fun sendAdEvent(scope: ProducerScope<AdEvent>, ad: MaxAd) {
        // trySend does not suspend, so a revenue event is dropped if the channel cannot accept it
        // right away.
        scope.trySend(AdRevenuePaidEvent(AdData(ad)))
    }

    private fun dispatchExpiration(
        listenerOwner: InterstitialLiteAdLoader,
        scope: ProducerScope<AdEvent>,
        oldAd: MaxAd,
        ad: MaxAd
    ) {
        listenerOwner.onAdReloaded(scope, oldAd, ad)
    }
}
