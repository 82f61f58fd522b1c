/*
 * Describes one ad impression: its unit, network, revenue and optional waterfall. Implementors
 * supply the properties and toJson, while the revenue and network-name helpers derive values from
 * them.
 */
package pellevan.saykit.core

import com.google.gson.JsonObject
import kotlin.math.roundToLong

interface AdImpression {
    val creativeId: String?
    val adUnitId: String
    val revenue: Double
    val networkName: String
    val networkPlacement: String?
    val adInfo: Waterfall?

    fun getRevenueMicros(): Long {
        // Multiplies revenue by 100000 and rounds to the nearest whole number, so 0.0025 becomes
        // 250 and 1.5 becomes 150000.
        return (revenue * 100000).roundToLong()
    }

    /**
     * Kotlin's lowercase uses the invariant locale, so the result does not depend on the device
     * language.
     */
    fun getNormalizedNetworkName() = networkName.lowercase()

    /**
     * Every argument has a default, so callers pass only the fields relevant to their event.
     */
    fun toJson(
        rewarded: Boolean = false,
        replace: Boolean = false,
        floor: Float? = null,
        payload: String? = null,
        floorIndex: Int? = null,
        bannerFloorCoef: Float? = null,
        timers: List<Int>? = null,
        extraLoad: Boolean? = null,
        adUnitType: AdKeyedUnit? = null,
        postBiddingCoefficient: Float? = null,
        ads: List<AdInfo>? = null,
        callback: AdCallback? = null,
        lc: Int? = null,
        sc: Int? = null,
        lcIir: Int? = null,
        scIir: Int? = null,
        cross: Boolean = false,
        lorder: Int? = null,
        lcpm: Long? = null,
        adUnitTypes: List<AdKeyedUnit>? = null,
        premium: Boolean = false,
    ): JsonObject
}
