/*
 * Turns MAX interstitial callbacks into AdEvent values for a producer channel and updates state
 * shared with the AdInterstitialLoader it wraps: loading flags, ad info per unit id, retry stage,
 * last retried error code, ad unit index and the pending load job. Load failures are routed by
 * error code to the loader's failure handler, to a delayed retry or to the next ad unit. Every
 * send uses trySend, so a callback never suspends, and an event the channel cannot take is not
 * delivered.
 */
package pellevan.saykit.core

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.min
import kotlin.time.Duration.Companion.seconds

internal class InterstitialAdListener(
    private val interstitial: AdInterstitialLoader,
    private val producer: ProducerScope<AdEvent>
) : MaxAdListener {

    override fun onAdClicked(ad: MaxAd) {
        producer.trySend(AdClickedEvent(AdData(ad)))
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        val adError = MaxAdError(error)
        val adInfo = interstitial.getOrCreateAdInfo(AdData(ad), "onAdDisplayFailed")
        val event = AdDisplayFailedEvent(adError, adInfo)
        // Outdated ads are cleared before the failure event goes out.
        interstitial.clearOutdatedAds()
        producer.trySend(event)
    }

    override fun onAdDisplayed(ad: MaxAd) {
        val adInfo = interstitial.getOrCreateAdInfo(AdData(ad), "onAdDisplayed")
        val displayedEvent = AdDisplayedEvent(adInfo, interstitial.lastShowSource)
        producer.trySend(displayedEvent)
    }

    override fun onAdHidden(ad: MaxAd) {
        val adInfo = interstitial.getOrCreateAdInfo(AdData(ad), "onAdHidden")
        val event = AdHiddenEvent(adInfo)
        // The stored info for this ad unit is dropped once the ad is hidden, and onAdLoaded stores
        // fresh info for the unit.
        interstitial.adInfoById.remove(ad.adUnitId)
        producer.trySend(event)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        interstitial.context.logger.warning(
            "[AdInterstitialLoader][onAdLoadFailed] adId=$adUnitId, floor=${interstitial.currentFloor}, error=$error"
        )
        producer.trySend(AdLoadFailedEvent(MaxAdError(error)))
        // When this runtime setting passes ResultCodes.isOk, every failure goes straight to the
        // loader's handler and the routing by code below is skipped.
        if (ResultCodes.isOk(interstitial.context.settings.config.runtime.disable_ad_unit_error_check)) {
            interstitial.onAdLoadFailed(producer, adUnitId, error)
            return
        }
        // These two codes get no retry and no switch of unit; they go straight to the loader's
        // failure handler.
        when (error.code) {
            -5001,
            204 -> {
                interstitial.onAdLoadFailed(producer, adUnitId, error)
            }
            // Network errors and timeouts: retry after a growing delay
            -1001,
            -1009,
            -23,
            -24 -> {
                // Report only the first failure of a series with the same code
                if (interstitial.lastRetriedErrorCode != error.code) {
                    val event = AdLoadRetryEvent(
                        MaxAdError(error),
                        interstitial.context.timeDiffer.getDiff(interstitial.lastLoadStartTime),
                        false
                    )
                    producer.trySend(event)
                }
                interstitial.lastRetriedErrorCode = error.code
                // If each series starts at stage 1, the delays run 0, 0.25, 0.75, 1.75, 3.75 and
                // 7.75 seconds. At stage 64, 63 times 0.25 gives 15.75, which is capped to 10, and
                // from then on stage stops doubling.
                val delaySeconds = min((interstitial.stage - 1) * 0.5 / 2, 10.0)
                if (delaySeconds < 10.0) {
                    interstitial.stage *= 2
                }
                // Any pending retry is cancelled first, so only one delayed load waits at a time.
                interstitial.loadJob?.cancel()
                interstitial.loadJob = interstitial.context.scope.launch {
                    delay(delaySeconds.seconds)
                    interstitial.load()
                }
            }
            // Wrong ad unit: move on to the next one, if any
            -5603 -> {
                // Resetting the stage and the retried code lets the next unit start a fresh retry
                // series.
                interstitial.stage = 1
                interstitial.lastRetriedErrorCode = null
                interstitial.context.eventSender.track(
                    "sk_exception",
                    extra = "wrong ad unit"
                )
                // Units are tried in order. After the last one, loading stops, the index wraps to
                // 0 and a retry event flagged true is sent in place of a new load.
                if (interstitial.adUnitIndex < interstitial.adUnitIds.size - 1) {
                    interstitial.adUnitIndex++
                    interstitial.attempt = 0
                    interstitial.load()
                    return
                }
                val adError = MaxAdError(error)
                interstitial.loading = false
                interstitial.adUnitIndex = 0
                val event = AdLoadRetryEvent(
                    adError,
                    interstitial.context.timeDiffer.getDiff(interstitial.lastLoadStartTime),
                    true
                )
                producer.trySend(event)
            }
            else -> {
                // Codes not listed above are tracked with their error text and then handed to the
                // loader's failure handler.
                interstitial.context.eventSender.track(
                    "sk_exception",
                    extra = AdJson.errorToString(error)
                )
                interstitial.onAdLoadFailed(producer, adUnitId, error)
            }
        }
    }

    override fun onAdLoaded(ad: MaxAd) {
        // A successful load ends loading, marks pre-bidding done, records the request time and
        // resets the retry series before the new info is stored under its ad unit id.
        interstitial.loading = false
        interstitial.preBidDone = true
        interstitial.lastRequestTime = interstitial.context.currentDuration.value
        val adData = AdData(ad)
        val newAdInfo = interstitial.createAdInfo(adData)
        interstitial.stage = 1
        interstitial.lastRetriedErrorCode = null
        // External loaders get the new info before it is stored and before the AdLoaded event is
        // sent.
        interstitial.loadExternalLoaders(newAdInfo)
        interstitial.adInfoById[ad.adUnitId] = newAdInfo
        val event = AdLoaded(newAdInfo)
        producer.trySend(event)
    }
}
