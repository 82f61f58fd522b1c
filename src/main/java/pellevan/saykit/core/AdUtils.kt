package pellevan.saykit.core

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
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
        return JsonParser.parseString(adInfo.toAdJson(callbackType = callback)).asJsonObject
    }
}
