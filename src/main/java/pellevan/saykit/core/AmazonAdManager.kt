/*
 * Requests Amazon bids for banner, interstitial and rewarded-video slots and reports each outcome.
 * Each load method builds a DTBAdSize for its format and passes it with adNetworkInfo to the
 * delegated loader. It then logs and sends a tracker event named by format and outcome, and
 * returns the bid unchanged. The loader and eventTracker come from the AdContextProvider delegate,
 * and adNetworkInfo must be assigned before any load call.
 */
package pellevan.saykit.core

import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdSize

internal class AmazonAdManager(
    delegate: AdContextProvider
) : AdContextProvider by delegate {
    /**
     * Being lateinit, reading it before assignment throws UninitializedPropertyAccessException, so
     * every load method fails until it is set.
     */
    lateinit var adNetworkInfo: DTBAdNetworkInfo

    /**
     * A getter rather than a stored value, so each log call reads the current ServiceLocator sink.
     */
    private val logger: Logger get() = ServiceLocator.logSink

    suspend fun loadBanner(width: Int, height: Int, placement: String): AmazonBid {
        val adSize = DTBAdSize(width, height, placement)
        val result = loader.load(adSize, adNetworkInfo)
        // An AmazonBidError is returned to the caller just like a success rather than thrown here,
        // so callers must branch on the result type.
        when (result) {
            is AmazonBidError -> {
                logger.error("[AdAmazonManager][loadBanner][Error] code=${result.error.code}, message=${result.error.message}")
                eventTracker.logEvent("aps_banner_error", null, null, null, 0, 0, 0, result.error.message)
            }
            is AmazonBidResponse -> {
                logger.info("[AdAmazonManager][loadBanner][Success]")
                eventTracker.logEvent("aps_banner_loaded", null, null, null, 0, 0, 0, result.ad.impressionUrl)
            }
        }
        return result
    }

    suspend fun loadInterstitial(placement: String): AmazonBid {
        val adSize = DTBAdSize.DTBInterstitialAdSize(placement)
        val result = loader.load(adSize, adNetworkInfo)
        when (result) {
            is AmazonBidError -> {
                logger.error("[AdAmazonManager][loadInterstitial][Error] code=${result.error.code}, message=${result.error.message}")
                eventTracker.logEvent("aps_interstitial_error", null, null, null, 0, 0, 0, result.error.message)
            }
            is AmazonBidResponse -> {
                logger.info("[AdAmazonManager][loadInterstitial][Success]")
                eventTracker.logEvent("aps_interstitial_loaded", null, null, null, 0, 0, 0, result.ad.impressionUrl)
            }
        }
        return result
    }

    suspend fun loadRewarded(placement: String): AmazonBid {
        // Rewarded requests always ask for a fixed 320 by 480 video size.
        val adSize = DTBAdSize.DTBVideo(320, 480, placement)
        val result = loader.load(adSize, adNetworkInfo)
        when (result) {
            is AmazonBidError -> {
                logger.error("[AdAmazonManager][loadRewarded][Error] code=${result.error.code}, message=${result.error.message}")
                eventTracker.logEvent("aps_rewarded_error", null, null, null, 0, 0, 0, result.error.message)
            }
            is AmazonBidResponse -> {
                logger.info("[AdAmazonManager][loadRewarded][Success]")
                eventTracker.logEvent("aps_rewarded_loaded", null, null, null, 0, 0, 0, result.ad.impressionUrl)
            }
        }
        return result
    }
}
