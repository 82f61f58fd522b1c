package pellevan.saykit.core

import kotlin.jvm.internal.Ref

/**
 * Loads an ad through the bidding store while the loader's externalLoadersStarted
 * flag is set. Returns true when no load was needed or the load produced an ad.
 */
internal class RewardedPostBidLoadAttempt(
    private val loader: AdRewardedLoader,
    private val adInfo: AdInfo,
    private val completed: Ref.BooleanRef
) {
    suspend fun invoke(): Boolean {
        // The flag stays set only while the load runs.
        loader.externalLoadersStarted = true
        try {
            val adapter = loader.deps.biddingStore as DefaultBiddingStore
            if (adapter.canLoadAd(adInfo, completed.element)) {
                val loadAdapter = loader.deps.biddingStore as DefaultBiddingStore
                val impression = loadAdapter.load(adInfo, completed.element)
                // Marked after a load attempt and passed to the next canLoadAd and load calls.
                completed.element = true
                return impression != null
            }
            return true
        } finally {
            loader.externalLoadersStarted = false
        }
    }
}
