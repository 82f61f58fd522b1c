/*
 * Suspends while collecting the pre-bid store's events, emitting each one into the loader's
 * reloadSignals.
 */
package pellevan.saykit.core

internal class RewardedPreBidEventForwarder(
    private val store: AdRewardedLoader
) {
    suspend operator fun invoke() {
        store.deps.getPreBidStore().events.collect(store.reloadSignals)
    }
}
