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
        responseIsError: Boolean = false,
        responseIsSkip: Boolean = false,
        defaultSilentMode: Boolean = false,
        values: List<Double>? = null,
        attachments: ArrayList<ExtraAdAttachment>? = null,
        callback: AdCallback? = null,
        adType: Int? = null,
        failureType: Int? = null,
    ): String {
        val json = buildAdJsonObject(
            adInfo = adInfo,
            responseIsError = responseIsError,
            responseIsSkip = responseIsSkip,
            defaultSilentMode = defaultSilentMode,
            values = values,
            attachments = attachments,
            callback = callback,
            adType = adType,
            failureType = failureType,
            requestIndex = null,
            responseIndex = null,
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
            // Array entries use only the default flags; no values, attachments or callback.
            json.add(buildAdJsonObject(data))
        }
    }

    fun buildAdJsonObject(
        adInfo: AdInfo,
        responseIsError: Boolean = false,
        responseIsSkip: Boolean = false,
        defaultSilentMode: Boolean = false,
        values: List<Double>? = null,
        attachments: List<ExtraAdAttachment>? = null,
        callback: AdCallback? = null,
        adType: Int? = null,
        failureType: Int? = null,
        requestIndex: Int? = null,
        responseIndex: Int? = null,
    ): JsonObject {
        val adSource = adInfo.adSource
        val floor = adInfo.floor
        val adUnitId = adInfo.adUnitId
        val adIndex = adInfo.adIndex
        val bidding = adInfo.bidding
        val cpa = adInfo.cpa
        val silentMode = adInfo.silentMode
        // Multi-ad fields are all null when multiAdInfo is null.
        val multiAdInfo = adInfo.multiAdInfo

        return adSource.toJson(
            responseIsError = responseIsError,
            responseIsSkip = responseIsSkip,
            floor = floor,
            adUnitId = adUnitId,
            adIndex = adIndex,
            values = values,
            bidding = bidding,
            cpa = cpa,
            attachments = attachments,
            callback = callback,
            adType = adType,
            failureType = failureType,
            requestIndex = requestIndex,
            responseIndex = responseIndex,
            silentMode = silentMode,
            multiAdLogIndex = multiAdInfo?.index,
            multiAdTtlSec = multiAdInfo?.ttl,
            multiAdData = multiAdInfo?.adInfo,
            defaultSilentMode = defaultSilentMode,
        )
    }
}

// The ad's fields under the names buildAdJsonObject reads them.
private val AdInfo.adUnitId get() = payload
private val AdInfo.adIndex get() = floorIndex
private val AdInfo.bidding get() = adUnitType
private val AdInfo.cpa get() = postBiddingCoefficient
private val AdInfo.silentMode get() = isCrossAdUnitFallback
private val AdConfigData.adInfo get() = ads

/**
 * The ad JSON of this ad (AdJson.buildAdJson): as rewarded, replacement and premium ad when the
 * flags say so, with its floor, payload, floor index, timers, ad unit type, post-bidding
 * coefficient, the ads attached, the show's reason, the load and show counts, the cross-unit
 * fallback flag and its place in a chain. A fullscreen ad has no banner floor coefficient and no
 * extra load.
 */
private fun AdData.toJson(
    responseIsError: Boolean,
    responseIsSkip: Boolean,
    floor: Float?,
    adUnitId: String?,
    adIndex: Int?,
    values: List<Double>?,
    bidding: AdKeyedUnit,
    cpa: Float?,
    attachments: List<ExtraAdAttachment>?,
    callback: AdCallback?,
    adType: Int?,
    failureType: Int?,
    requestIndex: Int?,
    responseIndex: Int?,
    silentMode: Boolean,
    multiAdLogIndex: Int?,
    multiAdTtlSec: Long?,
    multiAdData: List<AdKeyedUnit>?,
    defaultSilentMode: Boolean,
): JsonObject = AdJson.buildAdJson(
    maxAd, responseIsError, responseIsSkip, floor, adUnitId, adIndex, null, values?.map { it.toInt() }, null, bidding, cpa,
    attachments, callback, adType, failureType, requestIndex, responseIndex, silentMode, multiAdLogIndex, multiAdTtlSec,
    multiAdData, defaultSilentMode,
)
