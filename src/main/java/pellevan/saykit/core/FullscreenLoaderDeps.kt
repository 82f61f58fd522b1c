package pellevan.saykit.core

/**
 * What the fullscreen loaders take from the container, under the names they read. The ready
 * checks of mediation read the external loaders here (cache, preBidCache, timers; biddingStore,
 * preBidStore).
 */
internal class FullscreenLoaderDeps(private val app: AppContext) : MediationInterstitialLoader.Deps, MediationRewardedLoader.Deps,
    MediationInterstitialLoader.Timers, SubLoaderDeps {
    override val logger: LogSink get() = app.logger
    override fun logger(): DefaultLogger = app.logger
    override val scope get() = app.scope
    override val currentDuration get() = app.currentDuration
    override val timeDiffer get() = app.timeDiffer
    val eventSender: EventTracker get() = app.eventTracker
    override val analytics: EventTracker get() = app.eventTracker
    override val androidContext get() = app.context
    override val activityTracker get() = app.activityTracker()
    val activities get() = activityTracker.activity
    val loaderConfig: LoaderConfig get() = app.loaderConfig
    val maxInitializer: MaxInitializer get() = app.maxInitializer
    val amazonAds: AmazonAdManager get() = app.adsService
    val configStore: LiveUpdatesManager get() = app.liveUpdatesManager
    override val settingsProvider = RemoteConfigProvider()
    val settings get() = settingsProvider
    val configProvider get() = settingsProvider

    /** Live updates, whose post-bid state the post-bid loaders follow. */
    val config: LiveUpdatesManager get() = app.liveUpdatesManager
    override val adMediation: LiveUpdatesManager get() = app.liveUpdatesManager

    // The external loaders: interstitial post-bid (cache), pre-bid (preBidCache), lite (timers); rewarded post-bid
    // (biddingStore) and pre-bid (preBidStore).
    val postBiddingLoader: InterstitialPostBiddingLoader get() = app.interstitialPostBidding
    val preBiddingLoader: InterstitialPreBiddingLoader get() = app.interstitialPreBidding
    val liteLoader: InterstitialLiteAdLoader get() = app.interstitialLite
    val rewardedPostBidding: RewardedPostBiddingLoader get() = app.rewardedPostBidding
    val rewardedPreBidding: RewardedPreBiddingLoader get() = app.rewardedPreBidding
    override val cache: ReadyState get() = postBiddingLoader
    override val preBidCache: ReadyState get() = preBiddingLoader
    override val timers get() = this
    override val interstitialAd: LoadedAd? get() = liteLoader.interstitialAd?.let { MaxAdState(it::isReady) }
    override val biddingStore: ReadyState get() = rewardedPostBidding
    override val preBidStore: ReadyState get() = object : ReadyState {
        override fun isReady() = rewardedPreBidding.isReady
    }
}
