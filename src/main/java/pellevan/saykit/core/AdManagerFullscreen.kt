package pellevan.saykit.core

import kotlinx.coroutines.coroutineScope

/**
 * The fullscreen coordinator: it starts the waterfalls. Other names: FullscreenAdCoordinator.
 */
internal class AdManagerFullscreen(app: AppContext) {
    val services = FullscreenServices(app)

    /**
     * Initializes and loads the interstitial waterfall (with its external loaders' ad units),
     * then the rewarded one. [first] and [reload] are the flags the start passes (true, false).
     */
    suspend fun retryFetch(first: Boolean, reload: Boolean) = coroutineScope {
        paramsFetchLambda(services.maxInitializer)(this)
        ReportSendLambda(services.maxInitializer).run()
    }
}

internal typealias FullscreenAdCoordinator = AdManagerFullscreen

/** What the coordinator and its handlers take from the container. */
internal class FullscreenServices(private val app: AppContext) {
    val maxInitializer: MaxInitializer get() = app.maxInitializer
    val scope get() = app.scope
    val currentDuration get() = app.currentDuration

    /** The interstitial loader (AdManager reads it as `eventTracker`). */
    val eventTracker: AdInterstitialLoader get() = app.interstitialLoader
    val rewardedPool: AdRewardedLoader get() = app.sessionManager
}

/** MaxInitializer's view of the fullscreen loaders (paramsFetchLambda, ReportSendLambda). */
internal class MediationLoaders(private val max: MaxInitializer) {
    fun interstitialLoader() = max.interstitialLoader as AdInterstitialLoader
    val sessionManager get() = max.sessionManager as AdRewardedLoader
}

internal val MaxInitializer.dependencies get() = MediationLoaders(this)
internal val MaxInitializer.services get() = MediationLoaders(this)
