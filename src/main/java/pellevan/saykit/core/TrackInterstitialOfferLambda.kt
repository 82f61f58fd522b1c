/*
 * Records an "interstitial_offer" analytics event at a point where an interstitial could be
 * offered. Nothing is tracked until the ad manager is initialized, and per-placement timestamps in
 * the fullscreen handler limit events to one per InterstitialOfferLimits.minInterval. The event
 * value reports whether an interstitial would actually show under no-ads, blocking, show limits
 * and config. extraValue reports only whether an ad is ready.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope
import pellevan.saykit.SayKit
import pellevan.shared.util.trimOrNullIfBlank
import kotlin.time.Duration

// Interstitial offer tracking
internal class TrackInterstitialOfferLambda(
    val placement: String?,
    val extra: String?,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        val adManager = SayKit.adManager
        // Blank placement and extra become null, so a blank placement shares the null key in
        // lastOfferTimes.
        val trimmedPlacement = placement.trimOrNullIfBlank
        val trimmedExtra = extra.trimOrNullIfBlank
        if (adManager.checkInitialized("trackInterstitialOffer")) {
            val fullscreen = adManager.adHandler.fullscreen
            val now = fullscreen.dependencies.currentDuration.value
            val lastOffer = fullscreen.lastOfferTimes[trimmedPlacement]
            // Offers for the same placement are tracked at most once per interval
            if (lastOffer == null || now - lastOffer >= InterstitialOfferLimits.minInterval) {
                // The timestamp is stored before eligibility is checked, so an offer counted as
                // not showable still starts the interval.
                fullscreen.lastOfferTimes[trimmedPlacement] = now
                val delay = Duration.ZERO
                val noAds = fullscreen.dependencies.noAds.enabled.value
                var willShow = false
                if (!noAds) {
                    // A null placement is checked for blocking under "ad_interstitial_null".
                    val checkedPlacement = if (trimmedPlacement == null) {
                        "ad_interstitial_null"
                    } else {
                        val trimmed = trimmedPlacement.trim()
                        if (trimmed.isEmpty()) "ad_interstitial_empty" else trimmed
                    }
                    // Blocking is checked with a zero delay. Readiness counts only after all three
                    // checks pass.
                    if (!fullscreen.isBlocked(checkedPlacement, false, delay) &&
                        fullscreen.canShow(true) &&
                        !fullscreen.dependencies.adConfigProvider.config.disableInterstitial
                    ) {
                        willShow = fullscreen.dependencies.interstitialAds.isReady()
                    }
                }
                // Example: a no-ads user with a loaded ad gets value 0 and extraValue 1. A user
                // who is eligible and has a loaded ad gets 1 and 1.
                fullscreen.dependencies.analytics.track(
                    "interstitial_offer",
                    value = if (willShow) 1L else 0L,
                    extraValue = if (fullscreen.dependencies.interstitialAds.isReady()) 1L else 0L,
                    data = trimmedPlacement,
                    extra = trimmedExtra
                )
            }
        }
    }
}
