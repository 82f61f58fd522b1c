/*
 * Decides when the banner becomes visible and reports each banner impression. show() records a
 * pending request, then turns on the shared banner visibility only when remote config, premium
 * state, readiness and the minimum gap since the last impression all allow it.
 * waitUntilLoadedAndShow() waits out that gap and for readiness before replaying a pending show.
 * onBannerImpression() builds the impression JSON, tracks it or hides the banner for premium
 * users, clears the no-fill start time and emits to the displayed and shown flows. All
 * dependencies come through the AppContext delegate.
 */
package pellevan.saykit.core

import com.google.gson.JsonObject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlin.time.Duration
import pellevan.saykit.SayKitAdDisplayedData
import pellevan.saykit.SayKitAdShownData
import pellevan.saykit.SayKitAdRevenuePaidData

internal class BannerAdManager(val deps: AppContext): BannerDependencies by deps {

    /*
     * State
     */

    private var showPending = true
    private var lastRequestTime: Duration = Duration.ZERO
    internal var lastFillTime: Duration = Duration.ZERO

    /** Whether the game asked for the banner (hideBanner clears it); [showPending] under its hide name. */
    internal var isShown: Boolean by this::showPending
    internal var lastHideEventTime: Duration = Duration.ZERO
    internal val hideBannerEventInterval: Duration = AdTimeouts.MIN_INTERVAL

    /*
     * Utils
     */

    fun serializeDoubleList(list: List<Double>?): String? = try {
        // Gson needs the type from BannerDoubleListType to serialize the generic list of doubles.
        jsonProvider.dependencies.gson.toJson(list, BannerDoubleListType().type)
    } catch (error: Throwable) {
        errorReporter.crashlytics.recordException(error)
        analytics.track(
            "sk_exception",
            details = "[AdManagerBanner][serializeListOfDoubles] list=$list",
            extra = error.message,
        )
        // Any serialization failure is recorded and reported, and the caller gets null instead of
        // an exception.
        null
    }

    /*
     * Impression
     */

    suspend fun onBannerImpression(response: AdResponse) {
        val impression = response.impression
        val impressionRequest = buildBannerRequestJson(
            impression,
            response.adType,
            response.floor,
            response.adIndex,
            response.bannerFloorCoefficient,
            response.showPremium,
        )
        // For a premium user the impression is tracked under its own event and the banner is
        // hidden at once, so no banner_imp event is sent.
        if (premiumState.state.value) {
            analytics.track(
                "banner_premium_imp",
                details = impressionRequest,
                extra = response.adType.code,
            )
            val adBannerManager = bannerComponent.dependencies.adBannerManager
            adBannerManager.dependencies.logger.log("[AdBannerManager][hide]")
            adBannerManager.visible.value = false
        } else {
            val isNoFill = noFillState.flow.value
            val tracker = noFillTracker
            // No-fill time is not reported when no-fill events are disabled remotely
            val noFillTime = if (RemoteConfigManager.config.runtime.disable_no_fill_events.isOk) {
                Duration.ZERO
            } else {
                val noFillStart = tracker.noFillStart
                // With no recorded no-fill start the no-fill time is zero; otherwise it is the
                // time elapsed since that start.
                if (noFillStart == null) Duration.ZERO else tracker.dependencies.timeDiffer.getDiff(noFillStart)
            }
            // value is 2 when the impression arrives while the no-fill state is set, otherwise 1;
            // e.g. a fill that ends a no-fill period reports 2 together with the seconds since
            // noFillStart.
            analytics.track(
                "banner_imp",
                value = if (isNoFill) 2L else 1L,
                fillTimeSec = response.timeout.inWholeSeconds,
                noFillTimeSec = noFillTime.inWholeSeconds,
                details = impressionRequest,
                extra = response.adType.code,
            )
        }
        val tracker = noFillTracker
        tracker.dependencies.logger.log("[AdBannerNoFillTracker][resetTime]")
        // Cleared on every impression, premium or not, so the next no-fill period is timed from
        // its own start.
        tracker.noFillStart = null
        liveUpdates.bannerAdImpression(response.values, response.adType)
        displayedFlow.safeEmit(
            SayKitAdDisplayedData(
                adUnitId = impression.adUnitId,
                revenue = impression.revenue,
                networkName = impression.networkName,
                creativeId = impression.creativeId,
            ),
        )
        shownFlow.safeEmit(
            SayKitAdShownData(
                timestamp = currentDateTime.value,
                networkName = impression.networkName,
                creativeId = impression.creativeId,
            ),
        )
    }

    /*
     * Show
     */

    fun show() {
        // Set before the checks so that a request blocked below stays pending and
        // waitUntilLoadedAndShow can replay it later.
        showPending = true

        if (RemoteConfigManager.config.ads_settings.banner_disabled.isOk) {
            return
        }
        if (premiumState.state.value) {
            return
        }
        if (!bannerReadiness.visible.value) {
            return
        }

        if (!configHolder.config.disableAutoBannerTimeouts) {
            val timer = impressionTimer
            val impressionDuration = timer.dependencies.timeDiffer.getDiff(timer.timestamp)
            // Too soon after the last impression, so the banner stays hidden; e.g. with a 30 s
            // interval and 12 s elapsed, nothing happens yet.
            if (impressionDuration < AdTimeouts.bannerInterval) {
                return
            }
        }

        val adBannerManager = bannerComponent.dependencies.adBannerManager
        adBannerManager.dependencies.logger.log("[AdBannerManager][show]")
        // Reached only when every check passed; the banner manager's visible state is what
        // actually shows the banner.
        adBannerManager.visible.value = true
    }

    suspend fun waitUntilLoadedAndShow() {
        if (!configHolder.config.disableAutoBannerTimeouts) {
            with(impressionTimer) {
                val timeFromLastImpression = dependencies.timeDiffer.getDiff(timestamp)
                if (timeFromLastImpression < AdTimeouts.bannerInterval) {
                    // Sleeps only the remaining part of the interval; e.g. a 30 s interval with 12
                    // s since the last impression gives an 18 s delay.
                    delay(AdTimeouts.bannerInterval - timeFromLastImpression)
                }
            }

            // Suspends until readiness turns true; both this wait and the delay are skipped when
            // auto banner timeouts are disabled.
            bannerReadiness.visible.first { it }
        }

        // show() is replayed only if nothing cleared showPending while this coroutine was waiting.
        if (showPending) {
            show()
        }
    }

    /*
     * Flow
     */

    val displayedFlow = MutableSharedFlow<SayKitAdDisplayedData>()
    private val loadedFlow = MutableSharedFlow<AdResponse>()
    val shownFlow = MutableSharedFlow<SayKitAdShownData>()
    val paidFlow = MutableSharedFlow<SayKitAdRevenuePaidData>()

    /** The banner as the banner_compare event describes it. */
    fun describeBanner(banner: BannerAd?): String? = banner?.toString()

    companion object {

        // BannerBidding and NativeBidding get BiddingInfo with null data; every other ad type gets
        // NonBiddingInfo.
        fun buildBannerRequestJson(
            impression: AdImpression,
            adType: AdType,
            floor: Float?,
            adIndex: Int?,
            bannerFloorCoefficient: Float?,
            showPremium: Boolean,
        ): String = impression.toJson(
            floor = floor,
            adIndex = adIndex,
            bannerFloorCoefficient = bannerFloorCoefficient,
            showPremium = showPremium,
            bidding = if (adType != AdType.BannerBidding && adType != AdType.NativeBidding) NonBiddingInfo() else BiddingInfo(null),
        ).toString()

        // Null arguments leave their keys out; e.g. a null adUnitId with floor 0.5 and no index or
        // coefficient yields only the type and floor keys.
        fun buildBidJson(
            adUnitId: String?,
            adType: AdType,
            floor: Float?,
            adIndex: Int?,
            bannerFloorCoefficient: Float?,
        ): String {
            val response = JsonObject()
            adUnitId?.let { response.addProperty("ad_unit_id", it) }
            response.addProperty("type", adType.code)
            floor?.let { response.addProperty("floor", it) }
            adIndex?.let { response.addProperty("floor_index", it) }
            bannerFloorCoefficient?.let { response.addProperty("banner_floor_coef", it) }
            return response.toString()
        }
    }
}
