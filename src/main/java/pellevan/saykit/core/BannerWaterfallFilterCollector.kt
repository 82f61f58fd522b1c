/*
 * Passes each value downstream only while runtimeSettings.waterfall_check is 1 or 5, re-read on
 * every emit; other values are silently discarded.
 */
package pellevan.saykit.core

import kotlinx.coroutines.flow.FlowCollector

internal class BannerWaterfallFilterCollector(
    private val downstream: FlowCollector<Any>,
    private val config: MaxInitializer
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        when (config.runtimeSettings.waterfall_check) {
            1, 5 -> downstream.emit(value)
        }
    }
}
