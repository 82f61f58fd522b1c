/*
 * Hands each non-null post-bid value to a StateCollector bound to this loader, and suspends for as
 * long as it collects.
 */
package pellevan.saykit.core

import kotlinx.coroutines.flow.filterNotNull

internal suspend fun AdRewardedLoader.collectStates() {
    val configProvider = deps.configProvider as ConfigProvider
    configProvider.postBidFlow.filterNotNull().collect(StateCollector(this))
}
