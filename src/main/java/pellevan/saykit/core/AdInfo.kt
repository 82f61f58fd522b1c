/*
 * Holds one loaded ad with its unit and load times; optional pricing fields default to null, and
 * the last two fields are mutable.
 */
package pellevan.saykit.core

import kotlin.time.Duration

data class AdInfo(
    val ad: AdData,
    val adUnitType: AdKeyedUnit,
    val loadStartTime: Duration,
    val loadEndTime: Duration,
    val floor: Float? = null,
    val floorIndex: Int? = null,
    val payload: String? = null,
    val postBiddingCoefficient: Float? = null,
    var isCrossAdUnitFallback: Boolean = false,
    var _multiAdInfo: AdConfigData? = null,
) {
    companion object
}
