/*
 * Forwards callbacks from one MaxInterstitialAd into a channel producer. produce installs the ad,
 * revenue and expiration listeners, then suspends until the channel closes and clears them.
 */
package pellevan.saykit.core

import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxInterstitialAd
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal class InterstitialPreBidEventsProducer(
  private val interstitialAd: MaxInterstitialAd,
  private val eventHandler: InterstitialPreBiddingLoader,
) {
  suspend fun produce(scope: ProducerScope<AdEvent>) {
    interstitialAd.setListener(AdEventListener(eventHandler, scope))
    interstitialAd.setRevenueListener { sendAdEvent(scope, it) }
    interstitialAd.setExpirationListener { oldAd, newAd -> eventHandler.onAdReloaded(scope, oldAd, newAd) }

    scope.awaitClose {
      interstitialAd.setListener(null)
      interstitialAd.setRevenueListener(null)
      interstitialAd.setExpirationListener(null)
    }
  }

  private fun sendAdEvent(scope: ProducerScope<AdEvent>, ad: MaxAd) {
    // trySend never suspends, so the revenue event is dropped if the channel is closed or full.
    scope.trySend(AdRevenuePaidEvent(AdData(ad)))
  }
}
