package pellevan.saykit.core

import android.app.Activity
import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.CurrentDuration
import kotlin.time.Duration

/**
 * What the pre-bid, post-bid and lite loaders take from the container (FullscreenLoaderDeps).
 * Other names: PostBiddingLoaderBase's parent, AdEnvironment (PreBiddingLoaderBase), AdLoaderComponents.
 */
internal interface SubLoaderDeps {
    val logger: LogSink
    fun logger(): Logger
    val analytics: EventTracker
    fun analytics(): EventTracker = analytics
    val eventTracker: EventLogger get() = analytics
    val tracker: EventLogger get() = analytics
    val timeDiffer: TimeDiffer
    val currentDuration: CurrentDuration
    val scope: CoroutineScope
    val coroutineScope: CoroutineScope get() = scope
    val androidContext: Context

    /** Live updates, whose interstitial-lite state the lite loader reads (adMediation). */
    val adMediation: LiveUpdatesManager

    /** The current Activity, which a show waits for (also activityProvider, activityFetcher, activityHolder). */
    val activityTracker: ActivityTrackerImpl
    val activityProvider get() = activityTracker
    val activityFetcher get() = activityTracker
    val activityHolder: Any get() = activityTracker

    /** The custom data a show hands MAX (placementResolver, adRequestFactory, loaderFactory()). */
    val placementResolver get() = ShowData
    fun loaderFactory() = ShowData
}

internal typealias AdEnvironment = SubLoaderDeps

internal fun SubLoaderDeps.getLogger() = logger
internal fun SubLoaderDeps.getScope() = scope
internal fun SubLoaderDeps.getCurrentDuration() = currentDuration
internal fun SubLoaderDeps.getSettings(): Any = activityTracker

/** Waits for the Activity a show needs. */
internal suspend fun Flow<Activity?>.await(): Activity = ActivityAwaiter.await(this)

/** A show's custom data for MAX: the placement, as the waterfall's shows give it. */
internal object ShowData {
    fun create(placement: String?, floor: Float?, extra: Any?): String = placement.orEmpty()
    fun resolve(placement: String?, floor: Float?, extra: Any?): String = create(placement, floor, extra)
}

/** The MAX error as its text (AdJson's `asString`); also formatError. */
internal fun errorToString(error: MaxError) = AdJson.errorToString(error)
internal fun formatError(error: MaxError) = errorToString(error)

/** The external error event as the post-bid loader gives it: seconds, format, a zero count, error and ad. */
internal fun EventLogger.logEvent(name: String, value: Int, mode: Int, count: Int, extra: String?, context: String?) =
    track(name, param1 = value.toLong(), param2 = mode.toLong(), param3 = count.toLong(), extra = extra, extra2 = context)

/** The external error event as the pre-bid loader gives it. */
internal fun EventLogger.logEvent(name: String, seconds: Int, format: Int, waterfall: Int, message: String?) =
    track(name, param1 = seconds.toLong(), param2 = format.toLong(), param3 = waterfall.toLong(), extra = message)

/** A floored bidding ad unit. */
internal typealias Bidding = BiddingParams

/**
 * A post-bid ad: the ad, the post-bid unit, when its load started and ended, the floor it loaded at
 * and the post-bidding coefficient.
 */
internal fun AdInfo(ad: AdData, adSource: AdKeyedUnit, loadStartedAt: Duration, loadEndedAt: Duration, floor: Float?, postBiddingCoefficient: Float?): AdInfo =
    AdInfo(ad = ad, adUnitType = adSource, loadStartTime = loadStartedAt, loadEndTime = loadEndedAt, floor = floor, postBiddingCoefficient = postBiddingCoefficient)

/** The post-bid state live updates hold, as the post-bid loaders take it (BiddingConfig). */
internal typealias PostBidConfig = PostBidState
internal typealias BiddingConfig = PostBidState
internal typealias LoadMode = PostBidFrequency
internal val PostBidState.loadTimes get() = times
internal val PostBidState.loadMode get() = frequency
internal val PostBidState.forceTryFlag get() = try_

/** A loader's first loaded or failed event (AdLoadResultFlow, LoadResultFlow, InterstitialResultFlow). */
internal fun AdLoadResultFlow(flow: Flow<AdEvent>) = flow.filterIsInstance<LoadedOrFailedEvent>()
internal fun LoadResultFlow(flow: Flow<AdEvent>) = AdLoadResultFlow(flow)
internal fun InterstitialResultFlow(flow: Flow<AdEvent>) = AdLoadResultFlow(flow)
internal typealias LoadedEvent = AdLoaded

/** AdInfo of an ad MAX reloaded, under the sub-loaders' names. */
internal fun AdInfo.Companion.withReloadedAd(old: AdInfo, adData: AdData, now: Duration) = update(old, adData, now)
internal fun AdInfo.Companion.withAd(old: AdInfo, adData: AdData, now: Duration) = update(old, adData, now)
internal fun AdInfo.Companion.merge(old: AdInfo, adData: AdData, now: Duration) = update(old, adData, now)
internal fun AdInfo.update(adData: AdData, now: CurrentDuration) = AdInfo.update(this, adData, now.value)

/** A single-ad loader (pre-bid, post-bid) as its MAX listener reads it. */
internal interface SingleAdLoader {
    /** The shown ad's selection reason. */
    val displayInfo: AdCallback?
    fun adInfoFor(adData: AdData, methodName: String): AdInfo
    fun clearOutdated()

    /** Stores and returns the info of a loaded ad. */
    fun onLoaded(adData: AdData): AdInfo

    /** The ad closed: no ad is held any more. */
    fun onClosed()

    /** The loaded ad, while MAX holds it ready. */
    val readyAd: AdInfo?

    /** A failed load: reported, or, with an ad held, the failure of its reload. */
    fun onLoadFailed(channel: SendChannel<AdEvent>, error: MaxAdError): Boolean
}

/**
 * The MAX listener of a single-ad loader (the pre-bid's AdEventListener and RewardedAdEventListener,
 * the post-bid's RewardedAdListenerImpl and InterstitialPostBidEventsProducer's): as AdEventForwarder
 * does for the lite loader, each callback becomes an ad event; a reward is AdRewardReceivedEvent.
 */
internal class SingleAdListener(private val loader: SingleAdLoader, private val scope: ProducerScope<AdEvent>) : MaxRewardedAdListener {
    override fun onAdClicked(ad: MaxAd) {
        scope.trySend(AdClickedEvent(AdData(ad)))
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        val adInfo = loader.adInfoFor(AdData(ad), "onAdDisplayFailed")
        loader.clearOutdated()
        scope.trySend(AdDisplayFailedEvent(MaxAdError(error), adInfo))
    }

    override fun onAdDisplayed(ad: MaxAd) {
        scope.trySend(AdDisplayedEvent(loader.adInfoFor(AdData(ad), "onAdDisplayed"), loader.displayInfo))
    }

    override fun onAdHidden(ad: MaxAd) {
        scope.trySend(AdHiddenEvent(loader.adInfoFor(AdData(ad), "onAdHidden")))
        loader.onClosed()
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        if (loader.onLoadFailed(scope, MaxAdError(error))) scope.trySend(AdLoadFailedEvent(MaxAdError(error)))
    }

    override fun onAdLoaded(ad: MaxAd) {
        scope.trySend(AdLoaded(loader.onLoaded(AdData(ad))))
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        scope.trySend(AdRewardReceivedEvent(loader.adInfoFor(AdData(ad), "onUserRewarded")))
    }
}

internal fun AdEventListener(loader: SingleAdLoader, scope: ProducerScope<AdEvent>) = SingleAdListener(loader, scope)
internal fun RewardedAdListenerImpl(callbacks: SingleAdLoader, producerScope: ProducerScope<AdEvent>) = SingleAdListener(callbacks, producerScope)
internal fun RewardedAdEventListener(callbacks: SingleAdLoader, scope: ProducerScope<AdEvent>) = SingleAdListener(callbacks, scope)

/** The pre-bid loaders' contracts: ready as a function (interstitial) or a property (rewarded). */
internal interface AdSession : SingleAdLoader {
    val isAdReady: Boolean
}

internal interface AdLoader4 : AdSession, ReadyState {
    override val isAdReady get() = isReady()
}

internal interface PreBiddingLoader : AdSession {
    val loggerTag: String
    val isReady: Boolean
    override val isAdReady get() = isReady
}

/** The post-bid loaders' contract (RewardedCallbackSource for the rewarded one). */
internal interface PostBiddingAdLoader : SingleAdLoader, ReadyState

internal interface RewardedCallbackSource : PostBiddingAdLoader {
    val label: String
}

/** The rewarded post-bid loader under the name RewardedPostBidLoadAttempt gives it. */
internal typealias DefaultBiddingStore = PostBiddingLoaderBase

/** A post-bid config update reaches the interstitial post-bid loader (InterstitialPostBidStateObserver's collector). */
internal class InterstitialPostBidStateCollector(private val owner: AdInterstitialLoader) : FlowCollector<PostBidState> {
    override suspend fun emit(value: PostBidState) {
        owner.context.postBiddingLoader.updateConfig(value)
    }
}

/** The post-bid state live updates hold, as the rewarded loader reads it from its config provider. */
internal val RemoteConfigProvider.postBidFlow get() = ServiceLocator.appContext.liveUpdatesManager.postBidFlow

/**
 * Starts a post-bid load once the waiting collector has subscribed to [events] (which keep no
 * event), so the result reaches it even when MAX answers at once.
 */
internal fun loadWhenSubscribed(scope: CoroutineScope, events: MutableSharedFlow<AdEvent>, load: () -> Unit) {
    val subscribers = events.subscriptionCount.value
    scope.launch {
        events.subscriptionCount.first { it > subscribers }
        load()
    }
}

internal fun OnStartLambda(owner: InterstitialPostBiddingLoader): suspend FlowCollector<AdEvent>.() -> Unit =
    { loadWhenSubscribed(owner.scope, owner.adEvents) { owner.interstitialAd?.loadAd() } }
internal fun LoadStartLambda(owner: RewardedPostBiddingLoader) = loadWhenSubscribed(owner.scope, owner.adFlow) { owner.rewardedAd?.loadAd() }

/** Forwards a loader's MAX events to its own flow (LaunchAdLambda, DispatchLambda). */
internal fun LaunchAdLambda(flow: Flow<AdEvent>, owner: InterstitialPostBiddingLoader): suspend CoroutineScope.() -> Unit =
    { flow.collect { owner.adEvents.emit(it) } }
internal suspend fun DispatchLambda(flow: Flow<AdEvent>, owner: RewardedPostBiddingLoader) = flow.collect { owner.adFlow.emit(it) }

/** The rewarded pre-bid loader's load request (RewardedPreBiddingLoader.sendEvent). */
internal object AdLoadingEvent

/** PostBiddingEventLogger as the post-bid loader's onEach step. */
internal fun PostBiddingEventLogger(component: InterstitialPostBiddingLoader): suspend (AdEvent) -> Unit = { PostBiddingEventLogger(component, it).log() }

internal fun FullscreenLoaderDeps.getPreBidStore() = rewardedPreBidding

/** The lite loader's contract (its tag and format). */
internal interface InterstitialLoadable {
    val tag: String
    val adType: AdType
}

internal typealias LiteInterstitialAdLoader = InterstitialLiteAdLoader
internal typealias AdLoaderComponents = SubLoaderDeps

/** The lite loader's view of the container under its names (host, parent, network, adRequestFactory). */
internal val SubLoaderDeps.host get() = this
internal val InterstitialLiteAdLoader.parent: SubLoaderDeps get() = this
internal val SubLoaderDeps.network: Any get() = activityTracker
internal val SubLoaderDeps.adRequestFactory get() = ShowData
internal val InterstitialLiteAdLoader.adFormat get() = adType
internal val AdLoaded.adData get() = ad

/** The InterstitialLiteState as the lite loader reads it from live updates. */
internal val LiveUpdatesManager.adNetworkStatus get() = postBidState

/** The error event as the lite loader gives it. */
internal fun EventLogger.logEvent(eventType: String, message: String?) = track(eventType, extra = message)

/** Starts a lite load once its waiting collector has subscribed (as the post-bid loads). */
internal fun AdLoadStartLambda(owner: InterstitialLiteAdLoader): suspend FlowCollector<AdEvent>.() -> Unit =
    { loadWhenSubscribed(owner.scope, owner.adEvents) { owner.interstitialAd?.loadAd() } }

/** Forwards the lite ad's MAX events to the loader's flow. */
internal suspend fun AdLaunchCoroutine(flow: Flow<AdEvent>, handler: InterstitialLiteAdLoader) = flow.collect { handler.adEvents.emit(it) }

/** The runtime settings as InterstitialWaterfallFilterCollector reads them. */
internal fun MaxInitializer.getRuntimeSettings() = runtimeSettings

/** The lite loader's MAX listener (AdEventForwarder) on its flow's producer scope. */
internal fun AdEventForwarder(loader: InterstitialLiteAdLoader, scope: ProducerScope<AdEvent>) =
    AdEventForwarder(loader, pellevan.saykit.core.jvm.ProducerScope(scope))
