/*
 * Turns a loaded MaxAd and the caller's load context into a flat Gson JsonObject for reporting,
 * and formats MaxError values as one-line strings. buildAdJson adds each nullable argument under a
 * snake_case key only when it is non-null, and writes each boolean flag as 1 only when it is true.
 * The optional ads list becomes a nested array of compact objects built by adToJson.
 */
package pellevan.saykit.core

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.util.Locale
import kotlin.math.roundToInt
import pellevan.shared.util.trimOrNullIfBlank

object AdJson {
    @JvmStatic
    fun buildAdJson(
        ad: MaxAd,
        rewarded: Boolean,
        replace: Boolean,
        floor: Float?,
        payload: String?,
        floorIndex: Int?,
        bannerFloorCoef: Float?,
        timers: List<Int>?,
        extraLoad: Boolean?,
        adUnitType: AdKeyedUnit?,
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
        premium: Boolean
    ): JsonObject {
        val json = JsonObject()
        // Revenue is scaled by 100000 and rounded, so a revenue of 0.0123 is stored as 1230.
        json.addProperty("cpm", (ad.revenue * 100_000F).roundToInt())

        ad.adUnitId?.let { adUnitId ->
            json.addProperty("ad_unit_id", adUnitId)
        }

        ad.creativeId?.let { adUnitId ->
            json.addProperty("creative_id", adUnitId)
        }

        // Locale.ROOT keeps the lowercasing independent of the device language.
        ad.networkName?.lowercase(Locale.ROOT)?.let { networkName ->
            json.addProperty("network_name", networkName)
        }

        ad.dspName?.let { dspName ->
            json.addProperty("dsp_name", dspName)
        }

        ad.revenuePrecision?.let { revenuePrecision ->
            json.addProperty("revenue_precision", revenuePrecision)
        }

        floor?.let { floor ->
            json.addProperty("floor", floor)
        }

        payload?.let { payload ->
            json.addProperty("payload", payload)
        }

        floorIndex?.let { floorIndex ->
            json.addProperty("floor_index", floorIndex)
        }

        bannerFloorCoef?.let { bannerFloorCoef ->
            json.addProperty("banner_floor_coef", bannerFloorCoef)
        }

        // The explicit List<Int> type lets the shared Gson instance turn the timers into a JSON
        // array.
        timers?.let { timers ->
            json.add("timers", ServiceLocator.gson.value.toJsonTree(timers, object : TypeToken<List<Int>>() {}.type))
        }

        // A null extraLoad is treated like false, so no key is written.
        if (extraLoad == true) {
            json.addProperty("extra_load", 1)
        }

        if (rewarded) {
            json.addProperty("rewarded", 1)
        }

        if (replace) {
            json.addProperty("replace", 1)
        }

        (adUnitTypes?.joinToString(separator = "-") { adUnit -> adUnit.fullName } ?: adUnitType?.fullName)?.let {
            // A non-null adUnitTypes list takes precedence over adUnitType, even when the list is
            // empty. For example, units with fullName "a" and "b" give "a-b".
            json.addProperty("ad_unit_type", it)
        }

        // A coefficient of exactly 1.0 is omitted along with null.
        postBiddingCoefficient?.takeIf { it != 1.0F }?.let { postBiddingCoefficient ->
            json.addProperty("post_bidding_coef", postBiddingCoefficient)
        }

        // An empty list is skipped, so "ads" is present only when at least one entry exists.
        ads?.takeIf { it.isNotEmpty() }?.let { ads ->
            val jsonAds = JsonArray()
            for (ad in ads) {
                jsonAds.add(adToJson(ad))
            }
            json.add("ads", jsonAds)
        }

        callback?.reason?.let { reason ->
            json.addProperty("reason", reason)
        }

        lc?.let { lc ->
            json.addProperty("lc", lc)
        }

        sc?.let { sc ->
            json.addProperty("sc", sc)
        }

        lcIir?.let { lcIir ->
            json.addProperty("lc_iir", lcIir)
        }

        scIir?.let { scIir ->
            json.addProperty("sc_iir", scIir)
        }

        if (cross) {
            json.addProperty("cross", 1)
        }

        lorder?.let { lorder ->
            json.addProperty("lorder", lorder)
        }

        lcpm?.let { lcpm ->
            json.addProperty("lcpm", lcpm)
        }

        if (premium) {
            json.addProperty("premium", 1)
        }

        return json
    }

    /**
     * Builds a compact per-ad object with short keys. The "type" value is chosen from the runtime
     * class of adUnitType. BiddingParams adds its floorIndex, so index 2 gives "floor_2", and any
     * other class leaves out "type".
     */
    fun adToJson(adInfo: AdInfo): JsonObject {
        val json = JsonObject()

        val adType = when (adInfo.adUnitType) {
            is BiddingParams -> {
                "floor_${adInfo.floorIndex}"
            }
            is DefaultAdUnit -> {
                "base"
            }
            is LiteAdUnit -> {
                "lite"
            }
            is PostBidding -> {
                "post"
            }
            is PreBidding -> {
                "pre"
            }
            else -> null
        }

        // Unlike buildAdJson, the network name is written here without lowercasing.
        adInfo.ad.networkName?.let { networkName ->
            json.addProperty("n", networkName)
        }

        // Uses the same scaling as buildAdJson, so the two cpm values can be compared directly.
        json.addProperty("cpm", (adInfo.ad.revenue * 100_000F).roundToInt())

        adType?.let {
            json.addProperty("type", it)
        }

        return json
    }

    /** The error's one-line summary ([asString]). */
    @JvmStatic
    fun errorToString(error: MaxError) = error.asString()

    /**
     * The code and the message are always written. The other three details are appended only when
     * present. For example, an error with code -1, message x and no extras gives "[ErrorInfo code:
     * -1, message: x]".
     */
    fun MaxError.asString() = buildString {
        append("[ErrorInfo code: $code, message: $message")

        adLoadFailureInfo?.trimOrNullIfBlank
            ?.let { adLoadFailureInfo ->
                append(", adLoadFailureInfo: $adLoadFailureInfo")
            }

        // A zero or negative mediated code is left out.
        mediatedNetworkErrorCode.takeIf { it > 0 }
            ?.let { mediatedNetworkErrorCode ->
                append(", mediatedNetworkErrorCode: $mediatedNetworkErrorCode")
            }

        mediatedNetworkErrorMessage?.trimOrNullIfBlank
            ?.let { mediatedNetworkErrorMessage ->
                append(", mediatedNetworkErrorMessage: $mediatedNetworkErrorMessage")
            }

        append("]")
    }
}
