/*
 * Reacts to each rewarded-ad lifecycle event from the fullscreen ad manager. It logs analytics,
 * updates the shared ad counters, caches and reporters, and changes the owner's show state. Load
 * errors can launch a retry fetch. A show failure resets the owner and the show timer and may fall
 * back to another ad unit; otherwise it completes the show and refetches. Displays and revenue are
 * also emitted on the owner's public flows.
 */
package pellevan.saykit.core

import kotlin.time.Duration
import kotlinx.coroutines.launch
import pellevan.saykit.SayKitAdDisplayedData
import pellevan.saykit.SayKitAdRevenuePaidData

internal class RewardedEventHandler(private val owner: AdManagerFullscreen) : suspend (AdEvent) -> Unit {

    override suspend fun invoke(event: LoaderEvent) {
        when (event) {
            is RetryEvent -> {
                val failure = event.failure
                val duration = event.duration
                val retry = event.retry

                owner.services.eventLogger.track(
                    "rewarded_error",
                    param1 = duration.inWholeSeconds,
                    extra = AdJson.errorToString(failure.error),
                )

                // The retry is launched on the services scope, so this handler returns without
                // waiting for the fetch. The call after a show failure passes true and a fallback
                // flag instead of these two false values.
                if (retry) {
                    owner.services.scope.launch { owner.retryFetch(false, false) }
                }
            }
            is AdLoaded -> {
                val ad = event.ad
                // The counter is bumped first, so the session and total counts read below already
                // include this ad.
                owner.services.adCounter.onLoaded(AdType.Rewarded)
                owner.services.loadedAds.put(ad.details)
                val loadedCount = owner.services.adCounter.loadedCount
                val loadedTotal = owner.services.adCounter.loadedTotal
                owner.services.eventLogger.track(
                    "rewarded_loaded",
                    param1 = (ad.loadedAt - ad.requestedAt).inWholeSeconds,
                    extra = ad.toAdJson(sessionCount = loadedCount, totalCount = loadedTotal),
                )
                owner.services.adEventsReporter.onLoaded(
                    AdType.Rewarded, ad, false, loadedCount, loadedTotal, null,
                )
            }
            is ReloadFailedEvent -> {
                val failure = event.failure
                val ad = event.ad
                // Age is how long the failed ad had been loaded, measured from its loadedAt;
                // param1 is fixed at 1.
                val age = owner.services.timeDiffer.getDiff(ad.loadedAt)
                owner.services.eventLogger.track(
                    "rewarded_reload_failed",
                    param1 = 1L,
                    param2 = age.inWholeSeconds,
                    extra = AdJson.errorToString(failure.error),
                    extra2 = ad.toAdJson(),
                )
            }
            is ReloadedEvent -> {
                val ad = event.ad
                val previousAd = event.previousAd
                val loadedCount = owner.services.adCounter.loadedCount
                val loadedTotal = owner.services.adCounter.loadedTotal
                // With no previous ad the age is zero, so param2 logs 0 and extra2 is null.
                val age = if (previousAd != null) {
                    owner.services.timeDiffer.getDiff(previousAd.loadedAt)
                } else {
                    Duration.ZERO
                }
                owner.services.eventLogger.track(
                    "rewarded_reloaded",
                    param1 = 1L,
                    param2 = age.inWholeSeconds,
                    extra = ad.toAdJson(),
                    extra2 = previousAd?.toAdJson(),
                )

                owner.services.adEventsReporter.onLoaded(
                    AdType.Rewarded, ad, true, loadedCount, loadedTotal, null,
                )
            }
            is ShowFailedEvent -> {
                val failure = event.failure
                val ad = event.ad
                // The placement is read before it is cleared below, because the cross ad unit
                // attempt needs it.
                val placement = owner.currentPlacement
                // All per-show state on the owner and the shared show timer is reset, and any
                // running timer job is cancelled. The next show starts from zero whichever path
                // follows.
                owner.retryCount = 0
                owner.clickCount = 0
                owner.currentPlacement = null
                owner.rewardReceived = false
                owner.pendingAd = null
                owner.displayTime = Duration.ZERO
                val showTimer = owner.services.showTimer
                showTimer.job?.cancel()
                showTimer.job = null
                showTimer.elapsed = Duration.ZERO
                showTimer.remaining = Duration.ZERO
                showTimer.running = false

                // Before reporting the failure, try to show the ad from another ad unit.
                if (ad.crossAdUnitSource == null && !failure.isFinal) {
                    // A successful fallback returns early. No failure is logged or reported, the
                    // show is not completed and no refetch starts.
                    if (isTrue(RemoteConfigManager.config.ads_settings.cross_ad_unit_ad_enabled) &&
                        owner.tryShowFromOtherAdUnit(placement, true, owner.rewardedDestination)
                    ) {
                        return
                    }
                }

                owner.services.eventLogger.track(
                    "rewarded_failed",
                    extra = AdJson.errorToString(failure.error),
                    extra2 = ad.toAdJson(),
                )

                owner.services.adEventsReporter.onShowFailed(AdType.Rewarded)
                // The show completes as unsuccessful for the stored destination, which is then
                // cleared.
                owner.completeShow(false, owner.rewardedDestination)
                owner.rewardedDestination = null
                // A refetch follows every reported failure; the flag tells retryFetch whether the
                // failed ad came from FallbackOrigin.
                val isFallbackFetch = ad.origin == FallbackOrigin
                owner.services.scope.launch { owner.retryFetch(true, isFallbackFetch) }
            }
            is DisplayedEvent -> {
                val ad = event.ad
                val callback = event.callback
                // One timestamp feeds both lastShownDuration and the show history, so they agree.
                val now = owner.services.currentDuration.value
                owner.lastShownDuration = now
                owner.services.adCounter.onShown(AdType.Rewarded, false)
                // Other loaded ads are the cached items with a different ad unit id; they go into
                // the impression JSON.
                val otherAds = owner.services.adCache.loadedItems().filter {
                    it.details.adUnitId != ad.details.adUnitId
                }
                val shownCount = owner.services.adCounter.shownCount
                val shownTotal = owner.services.adCounter.shownTotal

                owner.services.eventLogger.track(
                    "rewarded_imp",
                    extra = ad.toAdJson(
                        otherAds = otherAds,
                        callback = callback,
                        sessionCount = shownCount,
                        totalCount = shownTotal,
                    ),
                    extra2 = owner.currentPlacement,
                )

                owner.services.revenueTracker.add(ad.details.revenue)
                owner.services.showHistory.onAdShown(true, now, ad.details.revenue)

                owner.services.adEventsReporter.onShown(
                    AdType.Rewarded, ad, null, shownCount, shownTotal,
                )

                // Marking rewardedShown on the interstitial lost tracker can be turned off
                // remotely; the log line is written in either case.
                val lostTracker = owner.services.interstitialLostTracker
                lostTracker.dependencies.logger.log("[AdInterstitialLostTracker][rewardedShown]")
                if (!isTrue(RemoteConfigManager.config.runtime.disable_interstitial_lost)) {
                    lostTracker.rewardedShown = true
                    lostTracker.rewardedShownAt = lostTracker.dependencies.currentDuration.value
                }

                val details = ad.details
                owner.onAdDisplayed(details.adUnitId, details.networkName, details.format, details.revenue)

                emitEvent(
                    owner.displayedFlow,
                    SayKitAdDisplayedData(details.adUnitId, details.revenue, details.networkName, details.creativeId),
                )
            }
            is RevenuePaidEvent -> {
                val details = event.details
                emitEvent(
                    owner.paidFlow,
                    SayKitAdRevenuePaidData(details.adUnitId, details.revenue, details.networkPlacement),
                )
            }
            is AdClickedEvent -> {
                // Clicks are only counted here; a show failure sets the count back to zero.
                owner.clickCount++
            }
            is RewardReceivedEvent -> {
                val ad = event.ad
                // Sets the reward flag that ShowFailedEvent clears; param3 is always 0 in this
                // log.
                owner.rewardReceived = true
                owner.services.eventLogger.track(
                    "rewarded_received",
                    param3 = 0L,
                    extra = ad.toAdJson(),
                )
            }
            is DismissedEvent -> {
                // Dismissal is left to the owner, which gets the event's result.
                owner.onDismissed(event.result)
            }
            is AdLoadFailedEvent -> {}
        }
    }
}
