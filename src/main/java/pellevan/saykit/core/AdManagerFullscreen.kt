package pellevan.saykit.core

import com.applovin.mediation.MaxAdFormat
import kotlin.time.Duration
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import pellevan.saykit.core.jvm.durationOfRaw
import pellevan.saykit.core.jvm.raw
import pellevan.saykit.SayKitAdDisplayedData
import pellevan.saykit.SayKitAdRevenuePaidData
import pellevan.saykit.SayKitInterstitialClosedCallback
import pellevan.saykit.SayKitRewardedClosedCallback

/**
 * The fullscreen coordinator: it starts the waterfalls, decides whether a show may run (premium,
 * disabled interstitials, the skip timers live updates set) and runs it through the presenter
 * (interstitial) or the rewarded loader; the event handlers report back here. Other names:
 * FullscreenAdCoordinator, `adHandler.fullscreen`, `getFullscreenManager()`, `fullscreenAds`.
 */
internal class AdManagerFullscreen(app: AppContext) {
    @JvmField
    val services = FullscreenServices(app)
    val dependencies get() = services

    // Interstitial show state
    var interstitialPlacement: String? = null
    var interstitialClickCount = 0

    /** Free RAM (MB) at the last failed show; a display logs the difference to it. */
    var freeRamMbAtFailure = 0
    var pendingRequest: Any? = null
    var interstitialWaitTime = Duration.ZERO
    var replacementWaitTime = Duration.ZERO
    var replacementMode = false
    var replacementStrategy: ReplacementStrategy? = null
    var replacementShowParams: AdCallback? = null
    var replacementCallback: SayKitInterstitialClosedCallback? = null
    var showParams: AdCallback? = null
    var interstitialClosedCallback: SayKitInterstitialClosedCallback? = null
    var candidateAds: List<Int>? = null
    var lastInterstitialShownAt: Duration
        get() = durationOfRaw(lastInterstitialTime)
        set(value) {
            lastInterstitialTime = value.raw
        }
    var appStartTime = Duration.ZERO

    /** The ad on screen, for the activity handler; no show sets it yet (the code names no place that does). */
    var currentAd: ShownAd? = null
    val lastOfferTimes = mutableMapOf<String?, Duration>()

    /** Whether a fullscreen ad is on screen (also the fullscreen state, FullscreenStateHolder). */
    val showing = app.fullscreenStateStore.value.state

    // Rewarded show state
    var currentPlacement: String? = null
    var clickCount = 0
    var retryCount = 0
    var rewardReceived = false
    var pendingAd: AdInfo? = null
    var displayTime = Duration.ZERO
    var rewardedDestination: SayKitRewardedClosedCallback? = null
    var lastShownDuration: Duration
        get() = durationOfRaw(lastRewardedTime)
        set(value) {
            lastRewardedTime = value.raw
        }

    /** When the last interstitial and the last rewarded ad showed (zero: none yet), as the raw longs Java reads. */
    @JvmField
    var lastInterstitialTime = Duration.ZERO.raw
    @JvmField
    var lastRewardedTime = Duration.ZERO.raw

    /** The ads shown to the game (the facade's displayed and revenue data). */
    val displayedFlow = MutableSharedFlow<SayKitAdDisplayedData>(extraBufferCapacity = 16)
    val paidFlow = MutableSharedFlow<SayKitAdRevenuePaidData>(extraBufferCapacity = 16)

    /**
     * Fetches the fullscreen ads. [first] (at the start, and after a failed show): the interstitial
     * waterfall (with its external loaders' ad units), then the rewarded one, are initialized and
     * loaded; else a rewarded load gave up, and the rewarded waterfall alone loads again after the
     * back-off of its retries. [reload]: the failed ad was the fallback's (an external loader's),
     * whose loaders load again for the best waterfall ad.
     */
    suspend fun retryFetch(first: Boolean, reload: Boolean) = coroutineScope {
        when {
            !first -> services.rewardedPool.retryAfterBackoff()
            reload -> services.rewardedPool.reloadBestAd()
            else -> {
                interstitialLoadLambda(services.maxInitializer)(this)
                RewardedLoaderStart(services.maxInitializer).run()
            }
        }
    }

    /**
     * Shows an interstitial for [placement] when the rules let it; otherwise [callback] runs at
     * once. The callback runs when the ad closes (or fails). The ready waterfall ad shows first;
     * the ready ads of the external loaders (post-bid, pre-bid) follow it in one chain.
     */
    fun showInterstitial(placement: String, callback: SayKitInterstitialClosedCallback?) {
        val loader = services.interstitialLoader
        val ad = loader.adInfoById.values.firstOrNull { loader.maxAds[it.ad.adUnitId]?.isReady == true }
        if (ad == null || !canShow(false) || services.sayKitConfig.disableInterstitial || isBlocked(placement, false, Duration.ZERO)) {
            services.logger.log("[AdManagerFullscreen][showInterstitial] placement=$placement refused, ready=${ad != null}")
            callback?.invoke()
            return
        }
        interstitialPlacement = placement
        interstitialClosedCallback = callback
        showing.value = true
        services.presenter.showAds(listOf(ad) + loader.externalAds(), PlacementReason(placement), placement, false) { pendingRequest = it }
    }

    /** Shows a rewarded ad for [placement]; [callback] learns whether the reward was earned. */
    fun showRewarded(placement: String, callback: SayKitRewardedClosedCallback?) {
        val loader = services.rewardedPool
        val ad = loader.adInfos.values.firstOrNull { loader.rewardedAds[it.ad.adUnitId]?.isReady == true }
            ?: loader.externalAds().firstOrNull()
        if (ad == null || !canShow(true)) {
            services.logger.log("[AdManagerFullscreen][showRewarded] placement=$placement refused, ready=${ad != null}")
            callback?.invoke(false)
            return
        }
        currentPlacement = placement
        rewardedDestination = callback
        rewardReceived = false
        pendingAd = ad
        showing.value = true
        services.scope.launch { loader.show(ad, PlacementReason(placement), placement) }
    }

    /** No fullscreen ad is on screen, and none for a premium (no-ads) user unless it is rewarded. */
    fun canShow(rewarded: Boolean) = !showing.value && (rewarded || !services.purchaseState.isPremium.value)

    /**
     * Whether the skip timers of the default ads group keep an interstitial back: so long after
     * the app start, after the last interstitial and after the last rewarded ad; [delay] is added
     * to the times passed since an ad.
     */
    fun isBlocked(placement: String, crossAdUnit: Boolean, delay: Duration): Boolean {
        val group = RemoteConfigManager.config.findDefaultAdsGroup()
        return isBlocked(group, placement) || isInCooldown(group, delay, placement)
    }

    /** The skip timer of [group] after the app start runs (the first start has its own). */
    fun isBlocked(group: RewardedAdsGroup, placement: String?): Boolean {
        val skip = if (services.firstStart) group.skipAfterFirstAppStart else group.skipAfterStart
        return services.currentDuration.value - appStartTime < skip.length
    }

    /** [delay] from now, the skip timer of [group] after the last interstitial or rewarded ad still runs. */
    @JvmName("isInCooldown")
    fun isInCooldown(group: RewardedAdsGroup, delay: Duration, placement: String?): Boolean {
        val now = services.currentDuration.value + delay
        return now - lastInterstitialShownAt < group.skipAfterInterstitial.length ||
            now - lastShownDuration < group.skipAfterRewarded.length
    }

    /** The interstitial closed ([impression]: it was shown; [clicked]: it came from the waterfall). */
    fun dispatchInterstitialClosed(impression: Boolean, clicked: Boolean) {
        services.logger.log("[AdManagerFullscreen][dispatchInterstitialClosed] impression=$impression, clicked=$clicked")
        showing.value = false
    }

    /**
     * After a failed interstitial show (cross_ad_unit_ad_enabled): shows a ready ad of another ad
     * unit (an external loader's; pre-bidding counts as allowed), marked as the fallback. False
     * when none is ready.
     */
    fun tryShowCrossAdUnit(placement: String?, params: AdCallback?, fallback: Boolean, callback: SayKitInterstitialClosedCallback?): Boolean {
        val ad = services.interstitialLoader.externalAds(true).firstOrNull() ?: return false
        ad.isCrossAdUnitFallback = fallback
        interstitialClosedCallback = callback
        services.presenter.showAds(listOf(ad), params ?: PlacementReason(placement), placement.orEmpty(), false) { pendingRequest = it }
        return true
    }

    fun tryShowCrossAdUnitReplacement(params: AdCallback?, fallback: Boolean, callback: SayKitInterstitialClosedCallback?) =
        tryShowCrossAdUnit(interstitialPlacement, params, fallback, callback)

    /** The same for a failed rewarded show: a ready rewarded ad of another ad unit shows. */
    fun tryShowFromOtherAdUnit(placement: String?, fallback: Boolean, destination: SayKitRewardedClosedCallback?): Boolean {
        val ad = services.rewardedPool.externalAds().firstOrNull() ?: return false
        ad.isCrossAdUnitFallback = fallback
        rewardedDestination = destination
        pendingAd = ad
        services.scope.launch { services.rewardedPool.show(ad, PlacementReason(placement), placement.orEmpty()) }
        return true
    }

    /** Ends a show: [success] or not; the next load starts. */
    fun finishShow(adJson: String, success: Boolean, last: Boolean): Boolean {
        showing.value = false
        interstitialPlacement = null
        services.interstitialLoader.load()
        return success
    }

    fun notifyReplacementResult(handled: Boolean, callback: SayKitInterstitialClosedCallback?) {
        callback?.invoke()
    }

    /** Tells the game whether the rewarded ad was earned, and reloads. */
    fun completeShow(rewarded: Boolean, destination: SayKitRewardedClosedCallback?) {
        showing.value = false
        currentPlacement = null
        try {
            destination?.invoke(rewarded)
        } catch (e: Throwable) {
            services.crashReporter.crashlytics.recordException(e)
        }
        services.rewardedPool.load()
    }

    fun onInterstitialClosed(ad: AdInfo) {
        services.adRepository.onAdClosed(AdType.Interstitial)
        val callback = interstitialClosedCallback
        interstitialClosedCallback = null
        try {
            callback?.invoke()
        } catch (e: Throwable) {
            services.crashReporter.crashlytics.recordException(e)
        }
        finishShow("", true, true)
        dispatchInterstitialClosed(true, ad.adUnitType == PrimaryAdSource)
    }

    fun onDismissed(ad: AdInfo) {
        services.adRepository.onAdClosed(AdType.Rewarded)
        val destination = rewardedDestination
        rewardedDestination = null
        completeShow(rewardReceived, destination)
    }

    /** An ad was shown: its impression goes to the impression log. */
    fun logAdImpression(adUnitId: String, networkName: String, format: String, revenue: Double) {
        val type = if (format == MaxAdFormat.REWARDED.label) "r" else "i"
        val event = ImpressionEvent(type, services.currentDuration.value.inWholeSeconds.toInt(), 0f)
        services.scope.launch(block = RecordImpressionLambda(event, revenue.toFloat()))
    }

    fun onAdDisplayed(adUnitId: String, networkName: String, format: String, revenue: Double) =
        logAdImpression(adUnitId, networkName, format, revenue)
}

internal typealias FullscreenAdCoordinator = AdManagerFullscreen

/** The show's selection reason: the placement it was asked for. */
internal class PlacementReason(override val reason: String?) : AdCallback

/** How an interstitial stood in for another ad ("live_replace"). */
enum class ReplacementStrategy(val key: String) {
    LiveReplace("live_replace"),
}

/** The waterfall's ad units (an ad from them, not from an external loader). */
internal val PrimaryAdSource: AdKeyedUnit get() = DefaultAdUnit(0)
internal val FallbackOrigin: AdKeyedUnit get() = PostBidding

/** The rewarded loader under the name AdManager gives it. */
internal typealias RewardedAdPool = AdRewardedLoader
