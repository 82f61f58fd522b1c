/*
 * Suspends until the live-updates event flow, wrapped in EventFlowAdapter, emits, then returns
 * that first value; deps.configStore must be a LiveUpdatesManager or the cast throws.
 */
package pellevan.saykit.core

import kotlinx.coroutines.flow.first

private suspend fun AdRewardedLoader.firstSharedValue(): Any? {
    val eventFlow = (deps.configStore as LiveUpdatesManager).eventFlow
    val hotFlow = EventFlowAdapter(eventFlow)
    return hotFlow.first()
}
