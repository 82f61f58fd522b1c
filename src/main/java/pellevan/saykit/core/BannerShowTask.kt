package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope
import pellevan.saykit.SayKit

/**
 * Task that displays banner ads.
 *
 * Does nothing unless the ad manager is initialized. Tracks `show_banner`
 * at most once per [AdTimeouts.MIN_INTERVAL], and shows the banner unless
 * it is disabled by remote configuration.
 */
internal class BannerShowTask : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        val adManager = SayKit.adManager

        // Returns before reading settings while the ad manager is not initialized.
        if (!adManager.checkInitialized("showBanner")) {
            return
        }
        with(adManager.provider.bannerAdManager) {
            val currentDuration = dependencies.currentDuration.value
            // Strictly greater: a call exactly MIN_INTERVAL after the last tracked one does not
            // track. Only the event is throttled.
            if (currentDuration - lastFillTime > AdTimeouts.MIN_INTERVAL) {
                lastFillTime = currentDuration
                dependencies.analytics.track("show_banner")
            }

            if (dependencies.configHolder.config.disableBanner.not()) {
                show()
            }
        }
    }
}
