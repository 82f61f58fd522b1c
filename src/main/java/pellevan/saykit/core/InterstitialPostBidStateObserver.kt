/*
 * Collects the non-null post-bid settings from the owner's config flow and hands each one to an
 * InterstitialPostBidStateCollector.
 */
package pellevan.saykit.core

import kotlinx.coroutines.flow.filterNotNull

internal class InterstitialPostBidStateObserver(private val owner: AdInterstitialLoader) {

    suspend fun run() {
        owner.context.config.postBidFlow
            .filterNotNull()
            .collect(InterstitialPostBidStateCollector(owner))
    }
}
