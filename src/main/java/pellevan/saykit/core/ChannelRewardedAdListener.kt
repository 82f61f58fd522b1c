/*
 * Turns MAX rewarded-ad callbacks into AdEvent values sent to a producer channel, while reading
 * and updating the loader's shared state. Every send uses trySend, so a full or closed channel
 * drops the event instead of suspending the SDK callback. Load errors go one of three ways: the
 * loader's plain failure path, a retry after backoff through a relaunched loadJob, or a move to
 * the next waterfall step. A successful load resets loadAttempt and lastRetriedErrorCode, so the
 * next error chain starts fresh. adInfos, keyed by ad unit id, is filled on load and emptied for
 * that unit on hide.
 */
package pellevan.saykit.core

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch

internal class ChannelRewardedAdListener(
    private val loader: AdRewardedLoader,
    private val producerScope: ProducerScope<AdEvent>,
) : MaxRewardedAdListener {
    override fun onAdClicked(ad: MaxAd) {
        producerScope.trySend(ClickedEvent(AdData(ad)))
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        val displayFailedEvent = DisplayFailedEvent(
            MaxAdError(error),
            loader.getOrCreateAdInfo(AdData(ad), "onAdDisplayFailed")
        )
        // Outdated ads are cleared after the failed ad's info has been fetched for the event.
        loader.clearOutdatedAds()
        producerScope.trySend(displayFailedEvent)
    }

    override fun onAdDisplayed(ad: MaxAd) {
        producerScope.trySend(
            DisplayedEvent(
                loader.getOrCreateAdInfo(
                    AdData(ad),
                    "onAdDisplayed"
                ),
                loader.selectionReason
            )
        )
    }

    override fun onAdHidden(ad: MaxAd) {
        val hiddenEvent = HiddenEvent(
            loader.getOrCreateAdInfo(
                AdData(ad),
                "onAdHidden"
            )
        )
        // Removed only after the event is built, so the HiddenEvent still carries the stored info.
        loader.adInfos.remove(ad.adUnitId)
        producerScope.trySend(hiddenEvent)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        loader.deps.logger.log(
            "$TAG[onAdLoadFailed] adId=$adUnitId, floor=${loader.currentFloor}, error=$error",
        )
        producerScope.trySend(LoadFailedEvent(MaxAdError(error)))

        // When the runtime flag is set, every load error takes the plain failure path.
        val skipAdUnitErrorCheck = isTrue(RemoteConfigManager.config.runtime.disable_ad_unit_error_check)
        if (skipAdUnitErrorCheck) {
            loader.onAdLoadFailed(producerScope, adUnitId, error)
            return
        }

        // Raw MAX error codes decide between plain failure, retry with backoff and switching the ad unit.
        when (error.code) {
            -5001,
            204 -> {
                loader.onAdLoadFailed(producerScope, adUnitId, error)
            }

            -1001,
            -1009,
            -23,
            -24 -> {
                val errorCode = error.code

                // A RetryEvent goes out only
                // when the code changes or none is stored.
                if (loader.lastRetriedErrorCode == null || errorCode != loader.lastRetriedErrorCode) {
                    val retryEvent = RetryEvent(
                        MaxAdError(error),
                        loader.deps.timeDiffer.getDiff(loader.loadStartedAt),
                        false,
                    )
                    producerScope.trySend(retryEvent)
                }

                loader.lastRetriedErrorCode = errorCode

                // Backoff from loadAttempt (AdRewardedLoader.nextBackoffSeconds).
                val waitSeconds = loader.nextBackoffSeconds()

                // Cancelling the previous job first keeps at most one pending retry from this
                // path.
                loader.loadJob?.cancel()
                loader.loadJob = loader.deps.scope.launch { loader.retryLoad(waitSeconds) }
            }

            -5603 -> {
                // Backoff and the retry-code memory are reset so the next ad unit starts its own
                // chain.
                loader.loadAttempt = 1
                loader.lastRetriedErrorCode = null
                loader.deps.analytics.track(
                    name = "sk_exception", message = "wrong ad unit",
                )
                // Example: with three waterfall steps, index 1 moves to 2 with floorStepIndex 0
                // and loads again; at index 2 the index wraps to 0 and a RetryEvent flagged true
                // is sent instead.
                if (loader.loaderIndex < loader.waterfallSteps.size - 1) {
                    loader.loaderIndex++
                    loader.floorStepIndex = 0
                    loader.loadNextAd()
                } else {
                    val adError = MaxAdError(error)
                    // No new load is started here, so the loader is marked idle.
                    loader.loadInProgress = false
                    loader.loaderIndex = 0
                    val elapsed = loader.deps.timeDiffer.getDiff(loader.loadStartedAt)
                    val retryEvent = RetryEvent(
                        adError,
                        elapsed,
                        true,
                    )
                    producerScope.trySend(retryEvent)
                }
            }

            else -> {
                loader.deps.analytics.track(
                    name = "sk_exception", message = errorDescription(error),
                )
                loader.onAdLoadFailed(
                    producerScope = producerScope,
                    adUnitId = adUnitId,
                    error = error
                )
            }
        }
    }

    override fun onAdLoaded(ad: MaxAd) {
        loader.loadInProgress = false
        loader.preBidAwaitDone = true
        // Taken from currentDuration at the moment of load success.
        loader.preBidStartedAt = loader.deps.currentDuration.value

        val adInfo = loader.createAdInfo(AdData(ad))
        loader.loadAttempt = 1
        loader.lastRetriedErrorCode = null

        // External loaders receive the new info before it is stored or announced.
        loader.loadExternalLoaders(adInfo)

        loader.adInfos[ad.adUnitId] = adInfo
        producerScope.trySend(AdLoaded(adInfo))
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        val adData = AdData(ad)
        // Falls back to a fresh info when none is stored for the unit, for example after
        // onAdHidden removed it.
        val adInfo = loader.adInfos[ad.adUnitId]
            ?: loader.createAdInfo(adData)

        producerScope.trySend(AdRewardReceivedEvent(adInfo))
    }

    private companion object {
        const val TAG = "[AdRewardedLoader]"
    }
}
