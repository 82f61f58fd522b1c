/*
 * Forwards AdInfo downstream only for units that are not post-bidding, pre-bidding or lite, and
 * only while the runtime waterfall_check setting is 2, 4 or 5. That setting is read again for each
 * value, and every other value is dropped.
 */
package pellevan.saykit.core

import kotlinx.coroutines.flow.FlowCollector

internal class InterstitialWaterfallFilterCollector(
    private val downstream: FlowCollector<AdInfo>,
    private val config: MaxInitializer,
): FlowCollector<AdInfo> {

    override suspend fun emit(value: AdInfo) {
        if (value.adUnitType == PostBidding) return
        if (value.adUnitType == PreBidding.instance) return
        if (value.adUnitType == LiteAdUnit.INSTANCE) return

        val runtime = config.getRuntimeSettings()
        when (runtime.waterfall_check) {
            2, 4, 5 -> downstream.emit(value)
            else -> return
        }
    }

}
