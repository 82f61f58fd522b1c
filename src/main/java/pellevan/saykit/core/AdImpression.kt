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

    /**
     * Scales by 100000 and rounds to nearest, so 0.0125 gives 1250.
     */
    fun getRevenueMicros(): Long {
        return (revenue * 100000).roundToLong()
    }

    /**
     * Lowercases with the default locale-independent rules, so "AdMob" becomes "admob".
     */
    fun getNormalizedNetworkName() = networkName.lowercase()

    fun toJson(
        isTest: Boolean = false,
        isRewarded: Boolean = false,
        price: Float? = null,
        placement: String? = null,
        count: Int? = null,
        revenueFloor: Float? = null,
        tags: List<String>? = null,
        isValid: Boolean? = null,
        adUnit: AdKeyedUnit? = null,
        bidFloor: Float? = null,
        bids: List<AdBidData>? = null,
        callback: AdCallback? = null,
        width: Int? = null,
        height: Int? = null,
        depth: Int? = null,
        level: Int? = null,
        isLocked: Boolean = false,
        attempt: Int? = null,
        timestamp: Long? = null,
        extras: List<AdWaterfallDataExtra>? = null,
        isDebug: Boolean = false,
    ): JsonObject
}
