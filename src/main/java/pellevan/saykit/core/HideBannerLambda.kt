/*
 * Hides the banner through the global ad manager's banner controller once the manager reports
 * ready. It clears the shown and visible flags unless config disables banners.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope
import pellevan.saykit.SayKit

class HideBannerLambda {
    suspend operator fun invoke(scope: CoroutineScope) {
        val adManager = SayKit.adManager
        if (adManager.isReady("hideBanner")) {
            val bannerController = adManager.dependencies.bannerController()
            bannerController.hideBanner()
        }
    }
}

private fun BannerController.hideBanner() {
    // With an interval of 5 and the last event at 10, a hide at 14 logs nothing, while a hide at
    // 16 logs and moves the mark to 16.
    val currentDuration = dependencies.currentDuration.value
    // The hide_banner event is sent at most once per interval
    if (currentDuration - lastHideEventTime > hideBannerEventInterval) {
        lastHideEventTime = currentDuration
        dependencies.analytics().logEvent("hide_banner")
    }
    if (dependencies.configHolder.config.disableBanner) return
    isShown = false
    val bannerManager = dependencies.adBannerManager
    bannerManager.dependencies.logger().log("[AdBannerManager][hide]")
    bannerManager.isVisible.value = false
}
