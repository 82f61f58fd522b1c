package pellevan.saykit.core

import kotlinx.coroutines.flow.first
import pellevan.saykit.SayKitConfig

internal class AutoBannerInitializer(
    private val controller: BannerController,
    private val config: SayKitConfig,
) {
    suspend fun initialize() {
        // Waits for the first true premium state; the presenter initializes even when auto banner
        // is disabled.
        controller.dependencies.premiumState.state.first { it }
        controller.dependencies.bannerPresenter.initialize()
        if (!config.disableAutoBanner) controller.waitUntilLoadedAndShow()
    }
}
