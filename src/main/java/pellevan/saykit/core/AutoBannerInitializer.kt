package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import pellevan.saykit.SayKitConfig

internal class AutoBannerInitializer(
    private val controller: BannerController,
    private val config: SayKitConfig,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = initialize()

    suspend fun initialize() {
        // Waits until the user is not premium (premium means no banners); the presenter
        // initializes even when auto banner is disabled.
        controller.dependencies.premiumState.state.first { !it }
        controller.dependencies.bannerPresenter.initialize()
        if (!config.disableAutoBanner) controller.waitUntilLoadedAndShow()
    }
}
