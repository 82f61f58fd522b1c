/*
 * Reacts to each interstitial ad event by logging analytics, updating counters and revenue in the
 * shared services, and driving the show state kept on the owning AdManagerFullscreen. The owner's
 * fields are read and reset here, including placement, pending request, wait times, click count,
 * callbacks and candidate ads, so their values depend on the order in which events arrive. A
 * display failure either hands the show to a cross ad unit attempt or finishes it and calls the
 * closed callback. An impression records revenue, arms the lost tracker and emits a displayed
 * notice. A hidden event goes to the owner.
 */
package pellevan.saykit.core

import kotlin.time.Duration.Companion.ZERO
import pellevan.saykit.SayKitAdDisplayedData
import pellevan.saykit.SayKitAdRevenuePaidData
import pellevan.saykit.SayKitInterstitialClosedCallback

internal class InterstitialEventHandler(
    private val owner: AdManagerFullscreen,
) : suspend (AdEvent) -> Unit {

    override suspend fun invoke(event: AdEvent) {
        val services = owner.services
        when (event) {
            is AdLoadRetryEvent -> {
                val error = event.error
                val retryDelay = event.delay
                val cancelled = event.cancelled
                // The retry delay is truncated to whole seconds, so a 2.5 s delay is logged as 2.
                services.analytics.logTimedEvent(
                    eventName = "interstitial_error",
                    entryDuration = retryDelay.inWholeSeconds,
                    extraParams = AdJson.errorToString(error.error),
                )
                // Only a cancelled retry notifies close listeners. An ordinary retry is logged and
                // nothing else happens.
                if (cancelled) {
                    owner.dispatchInterstitialClosed(impression = false, clicked = false)
                }
            }

            is AdLoaded -> {
                val ad = event.ad
                val adState = services.adEvents
                adState.clear(AdType.Interstitial)
                services.metrics.record(ad.adData)
                val loaded = adState.loadedCount.value
                val shown = adState.shownCount.value
                // Load time is loadEndTime minus loadStartTime, truncated to seconds, so a 3.9 s
                // load logs 3.
                services.analytics.logTimedEvent(
                    eventName = "interstitial_loaded",
                    entryDuration = (ad.loadEndTime - ad.loadStartTime).inWholeSeconds,
                    extraParams = ad.toAdJson(
                        loadedCount = loaded,
                        shownCount = shown,
                    ).toString(),
                )
                // Revenue of the whole pool; null when the pool has no ads list.
                val pooledRevenue = services.interstitialPool.loadedAdsOrNull()
                    ?.sumOf { it.adData.revenue }
                // isReload false marks a first load. The reload branch below passes the same
                // counts and pool revenue with isReload true.
                services.adRepository.onVideoAdLoaded(
                    adType = AdType.Interstitial,
                    loadedAd = ad,
                    isReload = false,
                    loadedCount = loaded,
                    shownCount = shown,
                    poolRevenue = pooledRevenue,
                )
            }

            is AdReloadFailedEvent -> {
                val error = event.error
                val ad = event.ad
                // Age of the ad that failed to reload, measured from its load end. entryDuration
                // is fixed at 1 for this event.
                val adAge = services.timeDiffer.getDiff(ad.loadEndTime)
                services.analytics.logTimedEvent(
                    eventName = "interstitial_reload_failed",
                    entryDuration = 1,
                    adAge = adAge.inWholeSeconds,
                    extraParams = AdJson.errorToString(error.error),
                    extraParams2 = ad.toAdJson(),
                )
            }

            is AdReloadedEvent -> {
                val newAd = event.newAd
                val oldAd = event.oldAd
                val loaded = services.adEvents.loadedCount.value
                val shown = services.adEvents.shownCount.value
                // With no old ad, the age is ZERO and is logged as 0 seconds, and extraParams2 is
                // null.
                val oldAdAge = oldAd?.let { services.timeDiffer.getDiff(it.loadEndTime) } ?: ZERO
                services.analytics.logTimedEvent(
                    eventName = "interstitial_reloaded",
                    entryDuration = 1,
                    adAge = oldAdAge.inWholeSeconds,
                    extraParams = newAd.toAdJson(),
                    extraParams2 = oldAd?.let { it.toAdJson() },
                )
                // Same pool revenue sum as on first load. It is null when the pool returns no
                // list.
                val pooledRevenue = services.interstitialPool.loadedAdsOrNull()
                    ?.sumOf { it.adData.revenue }
                services.adRepository.onVideoAdLoaded(
                    adType = AdType.Interstitial,
                    loadedAd = newAd,
                    isReload = true,
                    loadedCount = loaded,
                    shownCount = shown,
                    poolRevenue = pooledRevenue,
                )
            }

            is AdDisplayFailedEvent -> {
                val error = event.error
                val ad = event.ad
                val placement = owner.interstitialPlacement
                // With a chain of 3 ads, failures at index 0 and 1 leave the attempt open. Only a
                // failure at index 2, or of an ad with no chain, ends it.
                val chain = ad.fallbackChain
                // Only a failure of the last ad in a fallback chain ends the show attempt.
                val isLastInChain = chain == null || chain.index == chain.ads.size - 1
                // The click count and a free RAM snapshot reset on every display failure, even
                // mid-chain. The RAM value is compared with free RAM at the next impression.
                owner.interstitialClickCount = 0
                owner.freeRamMbAtFailure = services.systemInfo.freeRamMb()
                // Placement and pending request are kept while later chain ads may still show.
                if (isLastInChain) {
                    owner.interstitialPlacement = null
                    owner.pendingRequest = null
                }
                // Only the wait time of the active mode is zeroed. The other mode's wait time is
                // left as is.
                if (owner.replacementMode) {
                    owner.replacementWaitTime = ZERO
                } else {
                    owner.interstitialWaitTime = ZERO
                }
                val timer = services.showTimer
                // The job is cancelled before its reference is dropped, so it is stopped rather
                // than just forgotten. The other timer fields then return to their idle values.
                timer.job?.cancel()
                timer.job = null
                timer.startedAt = ZERO
                timer.elapsed = ZERO
                timer.isRunning = false
                // A cross ad unit attempt applies only to an ad outside any fallback chain, whose
                // error allows fallback, and only when the config flag is on. If the attempt
                // returns true, the handler returns before logging the failure or calling any
                // callback.
                if (ad.fallbackChain == null && !error.skipFallback) {
                    if (ConfigFlag.isEnabled(services.configProvider.config.ads_settings.cross_ad_unit_ad_enabled) &&
                        (if (owner.replacementMode) {
                            owner.tryShowCrossAdUnitReplacement(owner.replacementShowParams, true, owner.replacementCallback)
                        } else {
                            owner.tryShowCrossAdUnit(placement, owner.showParams, true, owner.interstitialClosedCallback)
                        })
                    ) {
                        return
                    }
                }
                // Premium is reported only when the user is premium and iir_premium is enabled.
                val premiumIir = services.purchaseState.isPremium.value &&
                    ConfigFlag.isEnabled(services.configProvider.config.ads_settings.iir_premium)
                // Built once and reused for both the failure event and finishShow. selectedAds is
                // the candidate list saved at the last impression.
                val adJson = ad.toAdJson(
                    replacementMode = owner.replacementMode,
                    isLiveReplace = owner.replacementStrategy == ReplacementStrategy.LiveReplace,
                    isPremium = premiumIir,
                    selectedAds = owner.candidateAds,
                ).toString()
                services.analytics.logTimedEvent(
                    eventName = "interstitial_failed",
                    extraParams = AdJson.errorToString(error.error),
                    extraParams2 = adJson,
                )
                services.adRepository.onVideoAdFailed(AdType.Interstitial)
                if (isLastInChain) {
                    // The result of finishShow feeds only the replacement callback. In normal mode
                    // it is not used.
                    val handled = owner.finishShow(adJson, false, isLastInChain)
                    if (owner.replacementMode) {
                        owner.notifyReplacementResult(handled, owner.replacementCallback)
                        owner.replacementCallback = null
                    } else {
                        // The callback runs inside try/catch, so a throwing callback is recorded
                        // and logged as sk_exception instead of escaping the handler. The callback
                        // is cleared afterwards either way.
                        val callback: SayKitInterstitialClosedCallback? = owner.interstitialClosedCallback
                        if (callback != null) {
                            try {
                                callback.invoke()
                            } catch (e: Throwable) {
                                services.crashReporter.crashlytics.recordException(e)
                                services.analytics.logTimedEvent(
                                    eventName = "sk_exception",
                                    extraParams = "[AdManagerFullscreen][callInterstitialClosedCallback]",
                                    extraParams2 = e.message,
                                )
                            }
                        }
                        owner.interstitialClosedCallback = null
                    }
                    // Arguments are positional: impression is true, and clicked is true only for
                    // PrimaryAdSource ads.
                    owner.dispatchInterstitialClosed(true, ad.source == PrimaryAdSource)
                }
            }

            is AdDisplayedEvent -> {
                val ad = event.ad
                val callbackType = event.callbackType
                val adState = services.adEvents
                adState.setShowing(AdType.Interstitial, owner.replacementMode)
                val now = services.currentDuration.value
                val adRepository = services.adRepository
                // skipState is read under the repository lock. candidates is null only when all
                // four last-skip values are null; otherwise it lists the non-null ones in the
                // order first app start, interstitial, rewarded, start. For example, with only
                // lastSkipAfterRewarded set, the result is a one-element list.
                val candidates = synchronized(adRepository.lock) { adRepository.skipState }.let { snap ->
                    val captured = snap.lastSkipAfterFirstAppStart
                    if (captured == null &&
                        snap.lastSkipAfterStart == null &&
                        snap.lastSkipAfterInterstitial == null &&
                        snap.lastSkipAfterRewarded == null
                    ) null
                    else listOfNotNull(
                        captured,
                        snap.lastSkipAfterInterstitial,
                        snap.lastSkipAfterRewarded,
                        snap.lastSkipAfterStart,
                    )
                }
                // Positive when free RAM has dropped since the last display failure: 800 MB then
                // and 650 MB now gives 150.
                val freeRamDiff = owner.freeRamMbAtFailure - services.systemInfo.freeRamMb()
                // Every pool ad sharing the shown ad's unit id is excluded.
                val remaining = services.interstitialPool.allAds().filter { it.adData.adUnitId != ad.adData.adUnitId }
                // The candidateAds saved here are what a later display failure reports as
                // selectedAds.
                owner.lastInterstitialShownAt = now.also { owner.candidateAds = candidates }
                // Impression counts are passed under the names loadedCount and shownCount.
                val impressions = adState.impressionCount.value
                val sessionImpressions = adState.sessionImpressionCount.value
                val premiumIir = services.purchaseState.isPremium.value &&
                    ConfigFlag.isEnabled(services.configProvider.config.ads_settings.iir_premium)
                services.analytics.logTimedEvent(
                    eventName = "interstitial_imp",
                    freeRamDiff = freeRamDiff.toLong(),
                    extraParams = ad.toAdJson(
                        replacementMode = owner.replacementMode,
                        isLiveReplace = owner.replacementStrategy == ReplacementStrategy.LiveReplace,
                        isPremium = premiumIir,
                        selectedAds = candidates,
                        remainingAds = remaining,
                        callbackType = callbackType,
                        loadedCount = impressions,
                        shownCount = sessionImpressions,
                        fullscreenCount = adState.fullscreenCount.value,
                        sessionFullscreenCount = adState.sessionFullscreenCount.value,
                    ).toString(),
                    extraParams2 = owner.interstitialPlacement,
                )
                // Revenue is recorded in session state, in the app-state writer with rewarded
                // false, and in the repository impression.
                services.sessionState.addRevenue(ad.adData.revenue)
                services.appStateWriter.record(rewarded = false, now = now, revenue = ad.adData.revenue)
                services.adRepository.onVideoAdImpression(
                    adType = AdType.Interstitial,
                    ad = ad,
                    replacementStrategy = owner.replacementStrategy?.key,
                    loadedCount = impressions,
                    shownCount = sessionImpressions,
                )
                // wasShown is set on every impression, but tracking and its start time are set
                // only when disable_interstitial_lost is off.
                val lostTracker = services.interstitialLostTracker
                lostTracker.services.logger.log("[AdInterstitialLostTracker][interstitialShown]")
                lostTracker.wasShown = true
                if (!ConfigFlag.isEnabled(lostTracker.services.configProvider.config.runtime.disable_interstitial_lost)) {
                    lostTracker.isTracking = true
                    lostTracker.shownAt = lostTracker.services.currentDuration.value
                }
                val adData = ad.adData
                owner.logAdImpression(
                    adUnitId = adData.adUnitId,
                    networkName = adData.networkName,
                    format = adData.format,
                    revenue = adData.revenue,
                )
                // emit is a suspending call, so the handler may wait here for displayedFlow's
                // collectors.
                owner.displayedFlow.emit(
                    SayKitAdDisplayedData(
                        ad.adData.adUnitId,
                        ad.adData.revenue,
                        ad.adData.networkName,
                        ad.adData.creativeId,
                    ),
                )
            }

            is AdRevenuePaidEvent -> {
                val adData = event.adData
                // Forwards only the unit id, revenue and network placement. No analytics are
                // logged for this event.
                owner.paidFlow.emit(
                    SayKitAdRevenuePaidData(
                        adData.adUnitId,
                        adData.revenue,
                        adData.networkPlacement,
                    ),
                )
            }

            is AdClickedEvent -> {
                // Counts clicks for the current show. A display failure resets the count to 0.
                owner.interstitialClickCount++
            }

            is AdHiddenEvent -> owner.onInterstitialClosed(event.ad)

            is AdLoadFailedEvent -> {
            }

            is AdRewardReceivedEvent -> {}
        }
    }
}
