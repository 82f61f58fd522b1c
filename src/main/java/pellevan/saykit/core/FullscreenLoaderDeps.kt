package pellevan.saykit.core

/**
 * What the fullscreen loaders take from the container, under the names they read. The ready
 * checks of mediation read the external loaders here (cache, preBidCache, timers; biddingStore,
 * preBidStore).
 */
internal class FullscreenLoaderDeps(private val app: AppContext) : EventTrackerImpl.Deps, SessionManagerImpl.Deps,
    EventTrackerImpl.Timers {
    val logger: LogSink get() = app.logger
    fun logger(): LogSink = logger
    val scope get() = app.scope
    val currentDuration get() = app.currentDuration
    val timeDiffer get() = app.timeDiffer
    val eventSender: EventTracker get() = app.eventTracker
    val analytics: EventTracker get() = app.eventTracker
    val androidContext get() = app.context
    val activities get() = app.activityTracker().activity
    val loaderConfig: LoaderConfig get() = app.loaderConfig
    val configStore: LiveUpdatesManager get() = app.liveUpdatesManager
    override val settingsProvider = ConfigProvider2()
    val settings get() = settingsProvider
    val configProvider get() = settingsProvider

    override val cache: ReadyState get() = NoFullscreenAds
    override val preBidCache: ReadyState get() = NoFullscreenAds
    override val timers get() = this
    override val interstitialAd: LoadedAd? get() = null
    override val biddingStore: ReadyState get() = NoFullscreenAds
    override val preBidStore: ReadyState get() = NoFullscreenAds
}
