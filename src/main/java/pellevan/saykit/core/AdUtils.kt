package pellevan.saykit.core

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlin.math.max
import kotlin.math.min
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay

internal object AdUtils {

    const val startCount = 0
    val shortDelay = 5.seconds
    val longDelay = 15.seconds
    val tickDelay = 1.seconds

    fun buildAdJsonWithDefaults(
        adInfo: AdInfo,
        rewarded: Boolean = false,
        replace: Boolean = false,
        premium: Boolean = false,
        timers: List<Double>? = null,
        ads: ArrayList<AdInfo>? = null,
        callback: AdCallback? = null,
        lc: Int? = null,
        sc: Int? = null,
    ): String {
        val json = buildAdJsonObject(
            adInfo = adInfo,
            rewarded = rewarded,
            replace = replace,
            premium = premium,
            timers = timers,
            ads = ads,
            callback = callback,
            lc = lc,
            sc = sc,
            lcIir = null,
            scIir = null,
        )
        return json.toString()
    }

    fun toJsonArrayString(adInfos: List<AdInfo>): String? {
        // An empty list gives null rather than "[]".
        if (adInfos.isEmpty()) {
            return null
        }
        val json = JsonArray()
        fillJsonArray(adInfos, json)
        return json.toString()
    }

    /**
     * Calls [block] until it returns true. The delay between attempts grows with each attempt
     * and is kept between [minDelay] and [delayLimit] seconds.
     */
    suspend fun retryWithBackoff(
        delayLimit: Double,
        minDelay: Double,
        block: suspend () -> Boolean,
    ) {
        // block runs once before any delay. With count 2, 4, 8, 16 the raw delays are 0.25, 0.75,
        // 1.75 and 3.75 s, then clamped to minDelay..delayLimit.
        var count = 2
        var done = block()
        // There is no attempt limit; the loop ends only when block returns true or the coroutine
        // is cancelled.
        while (!done) {
            val delayValue = (count - 1) * 0.5 / 2
            val delayDuration = min(delayLimit, max(minDelay, delayValue)).seconds
            // Doubling stops once the raw delay reaches delayLimit, so count cannot grow without
            // bound.
            if (delayValue < delayLimit) {
                count = count shl 1
            }
            delay(delayDuration)
            done = block()
        }
    }

    private fun fillJsonArray(adInfos: List<AdInfo>, json: JsonArray) {
        for (data in adInfos) {
            // Array entries use only the default flags; no timers, ads or callback.
            json.add(buildAdJsonObject(data))
        }
    }

    fun buildAdJsonObject(
        adInfo: AdInfo,
        rewarded: Boolean = false,
        replace: Boolean = false,
        premium: Boolean = false,
        timers: List<Double>? = null,
        ads: List<AdInfo>? = null,
        callback: AdCallback? = null,
        lc: Int? = null,
        sc: Int? = null,
        lcIir: Int? = null,
        scIir: Int? = null,
    ): JsonObject {
        val adSource = adInfo.adSource
        val floor = adInfo.floor
        val payload = adInfo.payload
        val floorIndex = adInfo.floorIndex
        val adUnitType = adInfo.adUnitType
        val postBiddingCoefficient = adInfo.postBiddingCoefficient
        val cross = adInfo.isCrossAdUnitFallback
        // Multi-ad fields are all null when multiAdInfo is null.
        val multiAdInfo = adInfo.multiAdInfo

        return adSource.toJson(
            rewarded = rewarded,
            replace = replace,
            floor = floor,
            payload = payload,
            floorIndex = floorIndex,
            timers = timers,
            adUnitType = adUnitType,
            postBiddingCoefficient = postBiddingCoefficient,
            ads = ads,
            callback = callback,
            lc = lc,
            sc = sc,
            lcIir = lcIir,
            scIir = scIir,
            cross = cross,
            lorder = multiAdInfo?.index,
            lcpm = multiAdInfo?.ttl,
            adUnitTypes = multiAdInfo?.ads,
            premium = premium,
        )
    }
}

/**
 * The ad JSON of this ad (AdJson.buildAdJson): as rewarded, replacement and premium ad when the
 * flags say so, with its floor, payload, floor index, timers, ad unit type, post-bidding
 * coefficient, the ads attached, the show's reason, the load and show counts, the cross-unit
 * fallback flag and its place in a chain. A fullscreen ad has no banner floor coefficient and no
 * extra load.
 */
private fun AdData.toJson(
    rewarded: Boolean,
    replace: Boolean,
    floor: Float?,
    payload: String?,
    floorIndex: Int?,
    timers: List<Double>?,
    adUnitType: AdKeyedUnit,
    postBiddingCoefficient: Float?,
    ads: List<AdInfo>?,
    callback: AdCallback?,
    lc: Int?,
    sc: Int?,
    lcIir: Int?,
    scIir: Int?,
    cross: Boolean,
    lorder: Int?,
    lcpm: Long?,
    adUnitTypes: List<AdKeyedUnit>?,
    premium: Boolean,
): JsonObject = AdJson.buildAdJson(
    maxAd, rewarded, replace, floor, payload, floorIndex, null, timers?.map { it.toInt() }, null, adUnitType, postBiddingCoefficient,
    ads, callback, lc, sc, lcIir, scIir, cross, lorder, lcpm,
    adUnitTypes, premium,
)
