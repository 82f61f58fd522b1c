package pellevan.saykit.core

import kotlin.time.Duration.Companion.seconds
import pellevan.saykit.SayKit

/** The facade's ad manager: AdManager, whose `adHandler.fullscreen` is the coordinator. */
internal val SayKit.adManager: AdManager get() = ServiceLocator.appContext.adManager
internal val AdManager.adHandler: AdManager get() = this
internal val AdManager.fullscreen: AdManagerFullscreen get() = fullscreenAds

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
