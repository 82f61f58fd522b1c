package pellevan.saykit.core

import kotlin.time.Duration.Companion.seconds
import pellevan.saykit.SayKit

/**
 * The ad manager as the facade's fullscreen calls reach it: until AdManager is joined, its
 * initialized check is mediation having started, and `adHandler.fullscreen` is the coordinator.
 */
internal class FullscreenEntry(private val app: AppContext) {
    val adHandler get() = this
    val fullscreen: AdManagerFullscreen get() = app.fullscreenManager

    fun checkInitialized(s: String): Boolean {
        if (app.maxInitializer.sdkState.value != null) return true
        app.logger.warning("[AdManager][$s] Mediation not initialized yet. Ignoring call.")
        return false
    }
}

internal val SayKit.adManager get() = FullscreenEntry(ServiceLocator.appContext)

/** The coordinator's container members under the offer tracking's names. */
internal val FullscreenServices.noAds get() = NoAdsState(purchaseState.isPremium)
internal class NoAdsState(val enabled: kotlinx.coroutines.flow.StateFlow<Boolean>)
internal val FullscreenServices.adConfigProvider get() = this
internal val FullscreenServices.config get() = sayKitConfig
internal val FullscreenServices.interstitialAds get() = InterstitialReadiness(maxInitializer)
internal class InterstitialReadiness(private val max: MaxInitializer) {
    fun isReady() = max.isInterstitialReady()
}

/** How often one placement's offer is tracked. */
internal object InterstitialOfferLimits {
    val minInterval = 1.seconds
}
