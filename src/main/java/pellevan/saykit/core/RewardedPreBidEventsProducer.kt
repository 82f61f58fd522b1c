/*
 * Turns a MaxRewardedAd's callbacks into AdEvents on a producer channel. Ad events go through
 * RewardedAdEventListener, revenue becomes AdRevenuePaidEvent, and expirations go to onAdReloaded.
 */
package pellevan.saykit.core

import com.applovin.mediation.ads.MaxRewardedAd

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal class RewardedPreBidEventsProducer(
    private val rewardedAd: MaxRewardedAd,
    private val callbacks: RewardedPreBiddingLoader
) : suspend (ProducerScope<AdEvent>) -> Unit {
    override suspend operator fun invoke(scope: ProducerScope<AdEvent>) {
        val listener = RewardedAdEventListener(callbacks, scope)
        rewardedAd.setListener(listener)
        rewardedAd.setRevenueListener { ad -> scope.trySend(AdRevenuePaidEvent(AdData(ad))) }
        rewardedAd.setExpirationListener { ad, newAd -> callbacks.onAdReloaded(scope, ad, newAd) }
        // Suspends until the channel closes, then detaches all three listeners from the ad.
        scope.awaitClose {
            rewardedAd.setListener(null)
            rewardedAd.setRevenueListener(null)
            rewardedAd.setExpirationListener(null)
        }
    }
}
