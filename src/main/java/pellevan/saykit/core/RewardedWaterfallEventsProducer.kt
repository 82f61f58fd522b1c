/*
 * Serves as the body of a channel producer. It wires a MAX rewarded ad's callbacks to the producer
 * scope, then suspends until the channel closes. Listener events go through
 * ChannelRewardedAdListener, while revenue events are sent directly from here.
 */
package pellevan.saykit.core

import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxRewardedAd
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/**
 * Registers a [ChannelRewardedAdListener] on [rewardedAd], forwards revenue
 * callbacks as [AdRevenuePaidEvent], hands ad expiration to the loader's
 * `onAdReloaded`, and clears all listeners when the channel closes.
 */
internal class RewardedWaterfallEventsProducer(
    private val rewardedAd: MaxRewardedAd,
    private val loader: AdRewardedLoader,
) : suspend (ProducerScope<AdEvent>) -> Unit {

    override suspend fun invoke(scope: ProducerScope<AdEvent>) {
        val listener = ChannelRewardedAdListener(loader, scope)
        rewardedAd.setListener(listener)
        rewardedAd.setRevenueListener { ad -> scope.trySendAd(ad) }
        rewardedAd.setExpirationListener { oldAd, newAd ->
            loader.onAdReloaded(scope, oldAd, newAd)
        }
        // Without this suspension, the body would return at once. The cleanup block detaches all
        // three listeners so the ad stops sending into a closed scope.
        scope.awaitClose {
            rewardedAd.clearListeners()
        }
    }

    companion object {
        private fun MaxRewardedAd.clearListeners() {
            setListener(null)
            setRevenueListener(null)
            setExpirationListener(null)
        }

        /**
         * trySend does not suspend, so it can be called from the SDK callback. A failed send is
         * dropped.
         */
        private fun ProducerScope<AdEvent>.trySendAd(ad: MaxAd) {
            trySend(AdRevenuePaidEvent(AdData(ad)))
        }
    }
}
