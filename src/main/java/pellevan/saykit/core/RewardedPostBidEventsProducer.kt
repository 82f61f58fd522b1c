/*
 * All three callback kinds feed the same producer scope. Listener callbacks go through
 * RewardedAdListenerImpl, which is given the loader as callbacks, and expiration is delegated to
 * the loader's onExpired.
 */
package pellevan.saykit.core

import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxRewardedAd
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/**
 * Wires the listener, revenue and expiration callbacks of a [MaxRewardedAd]
 * into a [ProducerScope] and removes them once the scope is closed.
 */
internal class RewardedPostBidEventsProducer(
    private val rewardedAd: MaxRewardedAd,
    private val callbacks: RewardedPostBiddingLoader,
) {
    /**
     * Suspends for the whole life of the channel and returns only after the scope closes.
     */
    suspend fun produce(scope: ProducerScope<AdEvent>) {
        rewardedAd.setListener(
            RewardedAdListenerImpl(callbacks = callbacks, producerScope = scope),
        )
        rewardedAd.setRevenueListener { ad -> scope.emitAdShownEvent(ad) }
        rewardedAd.setExpirationListener { old, new ->
            callbacks.onExpired(scope, old, new)
        }
        // awaitClose suspends until the channel is closed or its collector cancels, then clears
        // each callback with null.
        scope.awaitClose {
            rewardedAd.setListener(null)
            rewardedAd.setRevenueListener(null)
            rewardedAd.setExpirationListener(null)
        }
    }

    private companion object {
        fun ProducerScope<AdEvent>.emitAdShownEvent(ad: MaxAd) {
            // trySend never suspends the SDK callback, and the event is dropped if the channel
            // cannot accept it.
            trySend(AdRevenuePaidEvent(AdData(ad)))
        }
    }
}
