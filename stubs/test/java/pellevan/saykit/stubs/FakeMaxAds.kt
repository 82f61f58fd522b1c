/*
 * Builds fixed fake ads and errors: every value is constant except the ad unit id and format (and
 * an error's code and message), and each getWaterfall call makes a new Waterfall whose loaded ad
 * is the ad itself. FakeError serves both as a load failure and as the second network's no-fill
 * error, and it has no waterfall of its own.
 */
package pellevan.saykit.stubs

import android.os.Bundle
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxMediatedNetworkInfo
import com.applovin.mediation.MaxNetworkResponseInfo

/**
 * Part of the AppLovin ad network stand-in (test and example class path only): the ad a load
 * fills with. It pays 0.0125, and its 120 ms waterfall holds a bidding network that loaded it
 * (placement "p1") and a network that had no fill (code 204).
 */
fun fakeMaxAd(adUnitId: String, format: MaxAdFormat = MaxAdFormat.BANNER): MaxAd = FakeMaxAd(adUnitId, format)

/** An AppLovin load error with [code] (204 is no fill). */
fun fakeMaxError(code: Int, message: String = "No fill"): MaxError = FakeError(code, message)

private class FakeMaxAd(private val adUnitId: String, private val format: MaxAdFormat) : MaxAd {
    override fun getFormat() = format
    override fun getSize() = format.size
    override fun getAdUnitId() = adUnitId
    override fun getNetworkName() = "AppLovin"
    override fun getNetworkPlacement() = "p1"
    override fun getPlacement(): String? = null
    override fun getWaterfall(): MaxAdWaterfallInfo = Waterfall(this)
    override fun getRequestLatencyMillis() = 120L
    override fun getCreativeId() = "creative1"
    override fun getRevenue() = 0.0125
    override fun getRevenuePrecision() = "exact"
    override fun getDspName(): String? = null
    override fun getDspId(): String? = null
    override fun getAdValue(key: String): String? = null
    override fun getAdValue(key: String, default: String): String = default
    override fun getNativeAd() = null
    override fun getAdReviewCreativeId(): String? = null
}

private class Waterfall(private val ad: MaxAd) : MaxAdWaterfallInfo {
    override fun getLoadedAd() = ad
    override fun getName() = "default"
    override fun getTestName() = "control"
    override fun getLatencyMillis() = 120L
    override fun getNetworkResponses(): List<MaxNetworkResponseInfo> = listOf(
        Response("AppLovin", MaxNetworkResponseInfo.AdLoadState.AD_LOADED, true, 80, null),
        Response("Unity", MaxNetworkResponseInfo.AdLoadState.FAILED_TO_LOAD, false, 40, FakeError(204, "No fill")),
    )
}

private class Response(
    private val network: String,
    private val state: MaxNetworkResponseInfo.AdLoadState,
    private val bidding: Boolean,
    private val latency: Long,
    private val error: MaxError?,
) : MaxNetworkResponseInfo {
    override fun getAdLoadState() = state
    override fun getMediatedNetwork(): MaxMediatedNetworkInfo = object : MaxMediatedNetworkInfo {
        override fun getName() = network
        override fun getAdapterClassName() = "com.applovin.mediation.adapters.${network}MediationAdapter"
        override fun getAdapterVersion() = "1"
        override fun getSdkVersion() = "1"
        override fun getInitializationStatus() = MaxMediatedNetworkInfo.InitializationStatus.INITIALIZED_SUCCESS
    }
    override fun getCredentials() = Bundle().apply { putString("placement_id", "$network-placement") }
    override fun isBidding() = bidding
    override fun getLatencyMillis() = latency
    override fun getError() = error
}

private class FakeError(private val code: Int, private val message: String) : MaxError {
    override fun getCode() = code
    override fun getMessage() = message
    override fun getMediatedNetworkErrorCode() = 0
    override fun getMediatedNetworkErrorMessage() = ""
    override fun getWaterfall(): MaxAdWaterfallInfo? = null
    override fun getRequestLatencyMillis() = 0L
    override fun getAdLoadFailureInfo(): String? = null
}
