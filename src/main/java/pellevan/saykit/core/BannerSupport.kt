package pellevan.saykit.core

import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.google.gson.JsonObject
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import pellevan.shared.common.CurrentDateTime
import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.CurrentDuration

/*
 * The banner part's slices of AppContext and the small types the banner stack passes around.
 */

/** What an AdBannerLoadController works with. */
internal interface AdBannerDependencies {
    val logger: LogSink
    val analytics: Analytics
    val currentDuration: CurrentDuration
    val timeDiffer: TimeDiffer
    val scope: CoroutineScope
    val waterfall: BannerFloorSource
    val maxInitializer: MaxInitializer
    val adsService: AmazonAdManager
}

internal interface AdBannerHost

/** What the web banner loader works with. */
internal interface BannerLoaderDependencies {
    val maxInitializer: MaxInitializer
    fun logger(): DefaultLogger
    fun coroutineScope(): CoroutineScope
    fun noFillTracker(): AdBannerNoFillTracker
}

interface BannerComponentProvider

/** The in-play controller as the in-play manager reads it. */
interface AdBridge

/** The in-play manager (DelegatingInPlayAdManager). */
interface InPlayAdManager

/** The MAX SDK once it has started (null before). */
interface FlowSource {
    val state: StateFlow<com.applovin.sdk.AppLovinSdk?>
}

/** Accepts the first started SDK. */
class SdkStartedFilter : suspend (com.applovin.sdk.AppLovinSdk?) -> Boolean {
    override suspend fun invoke(sdk: com.applovin.sdk.AppLovinSdk?) = sdk != null
}

/** The banner floors of the live updates (LiveUpdatesManager.floorSource); the bidding unit walks them in order. */
interface BannerFloorSource {
    val bannerFloors: List<Number>?
    val nativeFloors: List<Number>?
}

/** Where a banner impression goes on to the live updates: LiveUpdatesManager's `imp_bnr` event. */
fun interface BannerLiveUpdates {
    fun bannerAdImpression(values: List<String>, adType: AdType)
}

internal typealias BannerController = BannerAdManager
typealias BannerDoubleListType = ListOfObjectsToken
typealias FloorListTypeToken = NonNullStringListTypeToken
internal typealias BannerLoader = AdUnitLoader
typealias AdBannerEvent = BannerEvent
typealias AdResponse = BannerEvent.AdImpression
typealias FetchEvent = BannerEvent.RequestEvent
typealias BannerLoadResult = BannerEvent.ResponseEvent
typealias LoadErrorEvent = BannerEvent.ErrorEvent
typealias BiddingInfo = BiddingParams

/** The premium (no-ads) state as the banner code reads it. */
val BillingImpl.state: StateFlow<Boolean> get() = isPremium

/** The remote config as the banner screen code reads it from the settings provider. */
fun RemoteConfigProvider.getRemoteConfig(): RemoteConfig = config

val AppContext.dependencies: AppContext get() = this
internal val BannerAdManager.services: AppContext get() = deps
internal val BannerAdManager.dependencies: AppContext get() = deps
internal val AdBannerManager.dependencies: AppContext get() = ServiceLocator.appContext

/** The banner view's visible flag as the banner hide reads it. */
internal val AdBannerManager.isVisible: MutableStateFlow<Boolean> get() = visible

/** A banner without a floored bidding unit. */
@Suppress("FunctionName")
internal fun NonBiddingInfo(): AdKeyedUnit = DefaultAdUnit()

/** The JSON of a banner impression under the names the banner code passes. */
internal fun AdImpression.toJson(
    floor: Float?,
    adIndex: Int?,
    bannerFloorCoefficient: Float?,
    showPremium: Boolean,
    bidding: AdKeyedUnit,
): JsonObject = toJson(
    false, false, floor, null, adIndex, bannerFloorCoefficient, null, null, bidding, null, null, null, null, null,
    null, null, false, null, null, null, showPremium,
)

/** A banner impression event with its fill and no-fill times. */
internal fun EventLogger.track(name: String, value: Long, fillTimeSec: Long, noFillTimeSec: Long, details: String?, extra: String?) =
    track(name, param1 = value, param2 = fillTimeSec, param3 = noFillTimeSec, extra = extra, extra2 = details)

/** The `logEvent` form with a message, an error message and a type. */
fun EventLogger.logEvent(event: String, message: String? = null, errorMessage: String? = null, type: String? = null) =
    track(event, extra = message ?: type, extra2 = errorMessage)

fun ErrorReporter.report(t: Throwable) = recordException(t)



suspend fun <T> MutableSharedFlow<T>.emitSuspending(value: T) = emit(value)
suspend fun <T> MutableSharedFlow<T>.safeEmit(value: T) = emit(value)
suspend fun <T> emitEvent(flow: MutableSharedFlow<T>, value: T) = flow.emit(value)

/** The shared Gson under the name the banner controller reads it. */
object SkKitJson {
    val serializer get() = JsonUtils.gson
}

/** Runs [block]; a failure other than cancellation is logged and dropped. */
internal suspend fun AdBannerLoadController.runSafely(block: suspend () -> Unit) {
    try {
        block()
    } catch (e: kotlinx.coroutines.CancellationException) {
        throw e
    } catch (e: Throwable) {
        logger.log("[AdBannerLoadController][runSafely]", e)
    }
}

/** Asks Amazon APS for a bid of the banner format's size in [slot]. */
internal suspend fun AdBannerLoadController.requestAmazonBid(slot: String): AmazonBid? {
    val size = maxInitializer.adFormat.value.size
    return adsService.loadBanner(size.width, size.height, slot)
}

/** The event a banner impression's waterfall is reported as (when runtime.waterfall_check selects banners). */
const val BANNER_WATERFALL = "banner_waterfall"

/** Launches the banner screen work on the main thread, in the SDK's scope. */
object CoroutineHelper {
    fun launch(block: suspend CoroutineScope.() -> Unit): Job =
        ServiceLocator.appContext.scope.launch(ServiceLocator.appContext.dispatchers.main, block = block)

    suspend fun runWith(owner: Any?, lambda: suspend () -> Unit) = lambda()
}

/** Chosen intervals of the banner (README, Chosen values). */
object AdTimeouts {
    /** No banner shows sooner than this after the last impression the impression timer holds. */
    val bannerInterval: Duration = 30.seconds

    /** show_banner is tracked at most once per this interval. */
    val MIN_INTERVAL: Duration = 1.seconds
}

object RefreshDefaults {
    /** The shortest banner refresh; a shorter configured one is raised to it. */
    val minTimeout: Duration = 5.seconds
}

/** The time of the last ad impression that holds banners back for [AdTimeouts.bannerInterval]. */
class ImpressionTimer(val dependencies: AppContext) {
    @Volatile
    var timestamp: Duration = Duration.ZERO
}

/**
 * Whether the web and native banners filled. No fill is neither; [visible] (the banner readiness)
 * is either. A no-fill period starts when no fill begins.
 */
class AdBannerNoFillTracker(val dependencies: AppContext) {
    val component: AppContext get() = dependencies
    val webLoaded = MutableStateFlow(false)
    val nativeFilled = MutableStateFlow(false)

    @Volatile
    var noFillStart: Duration? = null

    val flow: StateFlow<Boolean> = combine(webLoaded, nativeFilled) { web, native -> !web && !native }
        .onEach { noFill -> if (noFill && noFillStart == null) noFillStart = dependencies.currentDuration.value }
        .stateIn(dependencies.scope, SharingStarted.Eagerly, true)

    val visible: StateFlow<Boolean> = combine(webLoaded, nativeFilled) { web, native -> web || native }
        .stateIn(dependencies.scope, SharingStarted.Eagerly, false)
}

/** Starts the banner loaders with the ad unit and Amazon slot ids mediation configured. */
class BannerPresenter(private val app: AppContext) {
    suspend fun initialize() {
        val max = app.maxInitializer
        app.adBannerManager.initIfNeeded(max.amazonLeaderSlotId, max.amazonBannerSlotId, max.nativeAdUnitIds, max.bannerAdUnitIds)
    }
}

/** Premium hides the banner; leaving premium shows it again. */
internal class BannerPremiumHandler(private val controller: BannerController) : suspend (Boolean) -> Unit {
    override suspend fun invoke(premium: Boolean) {
        if (premium) {
            controller.deps.adBannerManager.visible.value = false
        } else {
            controller.show()
        }
    }
}

/** The banner events from the load controllers and the shown banners, which BannerEventHandler handles. */
class BannerEventSource(val dependencies: AppContext) {
    val events = MutableSharedFlow<BannerEvent>(extraBufferCapacity = 64)
}

sealed class BannerEvent {
    class RequestEvent(val adUnitId: String, val type: AdType, val floor: Float?, val floorIndex: Int?, val floorCoefficient: Float?) :
        BannerEvent()

    class ResponseEvent(
        val adInfo: pellevan.saykit.core.AdImpression,
        val duration: Duration,
        val type: AdType,
        val floor: Float?,
        val floorIndex: Int?,
        val floorCoefficient: Float?,
        val had: Boolean,
    ) : BannerEvent()

    class ErrorEvent(
        val error: MaxAdError,
        val duration: Duration,
        val adUnitId: String,
        val type: AdType,
        val floor: Float?,
        val floorIndex: Int?,
        val floorCoefficient: Float?,
    ) : BannerEvent()

    class AdLoadComparedEvent(val value: Long, val correctBanner: BannerAd?, val banner: BannerAd?) : BannerEvent()

    /** A banner shown: [timeout] is its fill time, [values] what the live updates report of it. */
    class AdImpression(
        val impression: pellevan.saykit.core.AdImpression,
        val adType: AdType,
        val floor: Float?,
        val adIndex: Int?,
        val bannerFloorCoefficient: Float?,
        val showPremium: Boolean,
        val timeout: Duration,
        val values: List<String>,
    ) : BannerEvent()

    class AdClick(val ad: pellevan.saykit.core.AdImpression, val type: AdType, val floor: Float?, val floorIndex: Int?, val floorCoefficient: Float?) :
        BannerEvent()

    class AdRevenuePaid(val adInfo: MaxAd) : BannerEvent()
}

/** Loads one banner ad unit. */
internal interface AdUnitLoader {
    val adUnitId: String
    suspend fun initIfNeeded(adUnitId: String, bannerType: BannerType)
    suspend fun load(bottomThreshold: Float?, bid: AmazonBid?): AdLoadResult
}

sealed class AdLoadResult
class LoadSuccess(val banner: BannerAd) : AdLoadResult()
class LoadFailure(val error: MaxAdError) : AdLoadResult()

/** A loaded banner: its view, its ad, and what happens to it once shown. */
interface BannerAd {
    val ad: AdImpression
    val events: Flow<ShownBannerEvent>
    /** true when the banner was displayed (an impression). */
    val impressions: Flow<Boolean>
    val type: AdType
    val bannerView: View
    fun destroy()
    var floor: Float?
    var floorCoefficient: Float?
    var floorIndex: Int?
    var extraLoad: Boolean
}

/** What a shown banner reports: a click or paid revenue. */
interface ShownBannerEvent
object BannerClicked : ShownBannerEvent
class BannerRevenuePaid(val ad: MaxAd) : ShownBannerEvent

/** The native loader's events that reach the banner's owner. */
interface ClientEvent : ShownBannerEvent
class ClickEvent(val ad: MaxAd) : ClientEvent

/** The native loader's own events. */
interface InternalEvent

sealed class BannerAdLoadResult
class BannerAdLoaded(val ad: AdImpression) : BannerAdLoadResult()
class BannerAdLoadError(val error: MaxAdError) : BannerAdLoadResult()

/** Passes a MaxAdView's callbacks into [signal] until cancelled. */
internal class AdEventListener(
    private val loader: AdBannerWebLoader,
    private val adView: MaxAdView,
    private val signal: MutableSharedFlow<Any>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fun send(value: Any) {
            scope.launch { signal.emit(value) }
        }
        adView.setListener(object : MaxAdViewAdListener {
            override fun onAdLoaded(ad: MaxAd) = send(BannerAdLoaded(AdData(ad)))
            override fun onAdLoadFailed(adUnitId: String, error: MaxError) = send(BannerAdLoadError(MaxAdError(error)))
            override fun onAdDisplayed(ad: MaxAd) = send(true)
            override fun onAdHidden(ad: MaxAd) {}
            override fun onAdClicked(ad: MaxAd) = send(BannerClicked)
            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}
            override fun onAdExpanded(ad: MaxAd) {}
            override fun onAdCollapsed(ad: MaxAd) {}
        })
        adView.setRevenueListener(MaxAdRevenueListener { ad -> send(BannerRevenuePaid(ad)) })
        loader.logger().log("[AdBannerWebLoader][listen] adId=${loader.adUnitId}")
        awaitCancellation()
    }
}

/** The native BannerAd: the loaded ad's view, and its click events. */
internal class NativeBannerAd(
    override val ad: CustomAdData,
    clientEvents: Flow<ClientEvent>,
    internalEvents: Flow<InternalEvent>,
    override val type: AdType,
    private val adView: com.applovin.mediation.nativeAds.MaxNativeAdView,
    private val nativeLoader: AdBannerNativeLoader,
    private val maxLoader: com.applovin.mediation.nativeAds.MaxNativeAdLoader,
) : BannerAd {
    override val events: Flow<ShownBannerEvent> = clientEvents
    override val impressions: Flow<Boolean> = flow { internalEvents.collect { emit(true) } }
    override val bannerView: View = adView
    override var floor: Float? = null
    override var floorCoefficient: Float? = null
    override var floorIndex: Int? = null
    override var extraLoad = false

    override fun destroy() {
        nativeLoader.logger.log("[AdBannerNativeLoader][destroy]")
        maxLoader.destroy(ad.maxAd)
    }

    override fun toString() = "AdBanner(ad=${ad.toJson()}, type=$type, floor=$floor, floorIndex=$floorIndex, floorCoefficient=$floorCoefficient)"
}

/** The web banners: the banner unit and its bidding unit, refreshed on [BannerRefreshLoop.load]'s timeout. */
@Suppress("FunctionName")
internal fun WebBannerLoader(components: AppComponentProvider, ids: List<String>?, amazonId: String?): BannerRefreshLoop {
    val app = components as AppContext
    return BannerRefreshLoop(app, AdBannerLoadController(AdType.Banner, AdType.BannerBidding, AdBannerWebLoader(app), AdBannerWebLoader(app), app), ids, amazonId)
}

/** The native banners: the native unit and its bidding unit. */
@Suppress("FunctionName")
internal fun NativeBannerLoader(components: AppComponentProvider, ids: List<String>?): BannerRefreshLoop {
    val app = components as AppContext
    val base = AdBannerNativeLoader(app)
    val bidding = AdBannerNativeLoader(app)
    return BannerRefreshLoop(app, AdBannerLoadController(AdType.Native, AdType.NativeBidding, base, bidding, app), ids, null, LogBannerEventLambda(base))
}

/**
 * Loads a banner through its controller, hands its view on, and after each refresh timeout loads
 * the next one in its place. The shown banner's impression, clicks and revenue go to the banner
 * events.
 */
internal class BannerRefreshLoop(
    private val app: AppContext,
    private val controller: AdBannerLoadController,
    private val ids: List<String>?,
    private val amazonId: String?,
    private val log: LogBannerEventLambda? = null,
) {
    fun load(refresh: Duration): Flow<View> = flow {
        controller.initIfNeeded(ids, amazonId)
        if (ids.isNullOrEmpty()) return@flow
        var shown: Pair<BannerAd, Job>? = null
        while (true) {
            val start = app.currentDuration.value
            controller.loadIfNeeded(null, null)
            controller.awaitLoaded()
            val banner = controller.getBiddingBanner() ?: controller.getBaseBanner()
            if (banner == null) {
                kotlinx.coroutines.delay(refresh)
                continue
            }
            val events = report(banner, app.timeDiffer.getDiff(start))
            emit(banner.bannerView)
            shown?.let { (old, job) -> job.cancel(); old.destroy() }
            shown = banner to events
            kotlinx.coroutines.delay(refresh)
            controller.clearLoadedBanner(banner.ad.adUnitId)
        }
    }.flowOn(app.dispatchers.background)

    private fun report(banner: BannerAd, fillTime: Duration): Job {
        val events = app.bannerComponent.events
        val clicks = banner.events.onEach { state ->
            val event = when (state) {
                is BannerRevenuePaid -> BannerEvent.AdRevenuePaid(state.ad)
                else -> BannerEvent.AdClick(banner.ad, banner.type, banner.floor, banner.floorIndex, banner.floorCoefficient)
            }
            log?.invoke(event)
            events.emit(event)
        }
        val impressions = banner.impressions.onEach {
            val event = BannerEvent.AdImpression(
                banner.ad, banner.type, banner.floor, banner.floorIndex, banner.floorCoefficient,
                app.premiumState.state.value, fillTime, emptyList(),
            )
            log?.invoke(event)
            events.emit(event)
            app.adImpressions.bannerEvents.emit(WaterfallEvent(banner.ad, BANNER_WATERFALL))
        }
        return app.scope.launch {
            clicks.launchIn(this)
            impressions.launchIn(this)
        }
    }
}

/** Runs the native loader's listener setup. */
internal suspend fun AdBannerNativeLoader.runScoped(block: suspend () -> Unit) = block()
