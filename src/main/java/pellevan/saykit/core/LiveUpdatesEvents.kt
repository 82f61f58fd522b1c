package pellevan.saykit.core

import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/**
 * An event LiveUpdatesManager applies (its `onEvent`): what a ping reply or the interactor's start
 * sets.
 */
interface LiveUpdatesEvent

/** A loaded ad as the live-updates pings read it. */
internal typealias PreparedAd = AdInfo

/** An ad event that is pinged to live updates: its [kind] ("int_load", "imp", ...) and the ad's figures. */
internal abstract class LoadEvent(@JvmField val kind: String, @JvmField val adInfo: LiveUpdatesAdInfo?)

/** An interstitial shown ("imp"): what it replaced, if anything, and the server payload of its loader. */
internal class InterstitialImpressionEvent(
    val replacedType: String?,
    val mediationInfo: String?,
    adInfo: LiveUpdatesAdInfo,
) : LoadEvent("imp", adInfo)

/** A ping reply's ads_settings: floors, loaders and payloads. */
internal class AdsSettingsEvent(
    val bannerFloors: List<Float>?,
    val interstitialFloors: List<Float>?,
    val rewardedFloors: List<Float>?,
    val nativeFloors: List<Float>?,
    val srvInterstitialPayload: String?,
    val srvRewardedPayload: String?,
    val interstitialLoaders: List<AdLoader>?,
    val rewardedLoaders: List<AdLoader>?,
) : LiveUpdatesEvent {
    val maxsdkInterstitialFloor get() = interstitialFloors
    val maxsdkRewardedFloor get() = rewardedFloors
}

/** The live-updates timer's interval; zero stops it. Also TimerChanged. */
internal class TimeoutEvent(val timeout: Duration) : LiveUpdatesEvent
internal typealias TimerChanged = TimeoutEvent

/** Whether an interstitial may be replaced by a rewarded ad (interstitial_reward_replace). */
internal class InterstitialRewardEvent(val isInterstitialRewardReplace: Boolean) : LiveUpdatesEvent {
    val value get() = isInterstitialRewardReplace
}

internal object RewardReplaceMode {
    fun fromValue(value: Int) = value == 1
}

/** The ping reply's pre-bidding delay. */
internal class RewardEvent(val coefficient: Float?) : LiveUpdatesEvent

/** Asks the manager to ping its unit state (`onUnitMediation`); nothing in the code sends it. */
internal object EmitUnitEvent : LiveUpdatesEvent

internal fun LiveUpdatesManager.onUnitMediation(): Any = EmitUnitEvent

/** A ping reply reported unconfirmed SayPay purchases. */
internal object UnconfirmedPurchasesEvent

/** The reply's ads-group timers, as the four skip-after values. */
internal fun EnabledTimer(firstTimer: Int?, secondTimer: Int?, thirdTimer: Int?, fourthTimer: Int?) =
    InterstitialSkipParams(firstTimer, secondTimer, thirdTimer, fourthTimer)

/** Interstitial-lite state: how lite loads run ([status]) and over which networks. */
internal data class InterstitialLiteState(
    val status: AdNetworkStatus,
    val try_: Int,
    val networks: List<String>,
    val confidence: List<String>,
) {
    val enabledNetworks get() = networks
    val requiredNetworks get() = confidence
}

/** interstitial_lite_type; a name the code does not know is Disabled. */
internal enum class AdNetworkStatus(val value: String) {
    Disabled("disabled"),

    /** Lite loads run (the code names no other value; see README "Chosen values"). */
    Enabled("enabled");

    companion object {
        val all = entries
    }
}

/** Post-bidding state: how many post-bid loads, how often, with which coefficient. */
internal data class PostBidState(val times: Int, val frequency: PostBidFrequency, val coef: Float, val try_: Int)

/** post_bidding_frequency; a value the code does not know is Default. */
internal enum class PostBidFrequency(val value: Int) {
    Default(0),

    /** A post-bid load after every waterfall ad (LoadMode.NetworkAlways). */
    NetworkAlways(1),

    /** A post-bid load only after an ad of the default (waterfall) units (LoadMode.AgrForDefaultAd). */
    AgrForDefaultAd(2);

    companion object {
        val all = entries
    }
}

/** The timer's state as the manager would report it; the code has no source of it (see [flow]). */
internal data class State(
    val isForeground: Boolean,
    val adShowing: Boolean,
    val interstitialLiming: Boolean,
    val interstitialFirstShow: Boolean,
    val delta: Duration,
    val timeout: Duration,
    val totalTimeout: Duration,
)

/** The timer's state stream: nothing in the code emits it. */
internal val LiveUpdatesTimer.flow: Flow<State> get() = emptyFlow()

/** LiveUpdatesTimer under the names the manager gives it. */
internal typealias LiveUpdatesTimerImpl = LiveUpdatesTimer
internal var LiveUpdatesTimer.interval: Duration
    get() = remaining
    set(value) { remaining = value }
internal val LiveUpdatesTimer.dependencies get() = this
internal val LiveUpdatesTimer.timerScope get() = scope
internal fun LiveUpdatesTimer.start(duration: Duration) = startTimer(duration)

/** The container as LiveUpdatesManager takes it. */
internal interface AdRepository {
    val config: RemoteConfig
    val storage: FileLocator
    val loaderConfig: LoaderSettings
    val logger: LogSink
    val analytics: EventTracker
    val scope: CoroutineScope
    val timer: LiveUpdatesTimer
}

internal val AppContext.storage: FileLocator get() = fileLocator
internal val AppContext.loggerLazy get() = lazyOf(logger)

/** The loaders, floors and payloads the live updates set (LoaderConfig). */
internal interface LoaderSettings {
    fun getLoaders(adType: AdType): List<AdLoader>
}

interface AnalyticsProvider {
    val analytics: EventTracker
}

/** The container as LiveUpdatesInteractor takes it. */
internal interface Services {
    fun liveUpdatesRepository(): LiveUpdatesRepository
    fun logger(): LogSink
    fun eventLogger(): EventLogger
    fun environment(): Environment
    fun eventTracker(): EventLoggerWrapper
}

typealias Environment = AppContext

internal val Services.logger: LogSink get() = logger()

/** The ping, by the interactor's name for it. */
internal val LiveUpdatesInteractor.api: LiveUpdatesPingApi get() = services.liveUpdatesRepository()
internal val LiveUpdatesInteractor.timer get() = timeout
internal suspend fun LiveUpdatesInteractor.loadState() = restoreState()

/** After a reply is applied, the state (timer and handled commands) is saved. */
internal suspend fun LiveUpdatesInteractor.onRequestProcessed() = persistState()

internal suspend fun LiveUpdatesRepository.readState() = readData()
internal suspend fun LiveUpdatesRepository.writeState(state: LiveUpdatesState) = writeData(state)

/** The ping of one ad event, under the names LiveUpdatesRequest gives its parts. */
internal fun RequestData(
    adInfo: LiveUpdatesAdInfo?,
    type: String,
    placement: String?,
    preload: Boolean,
    adUnitId: String?,
    couponCode: String?,
    portalPrice: Double?,
    adGroups: List<Int>?,
    products: List<*>?,
    replaceReason: String?,
) = PingParams(
    kind = type,
    timers = adGroups,
    type = placement,
    adUnit = adInfo,
    payload = adUnitId,
    cpms = products?.mapNotNull { it.toString().toDoubleOrNull() },
    replaceReason = replaceReason,
    reload = preload,
    dcpm = portalPrice,
)

internal val RemoteSettings.PaymentsSettings.hasNotConfirmedIaps get() = hasNotConfirmedSayPayPurchases
internal val RemoteSettings.AdsSettings.srvInterstitialPayload get() = interstitialPayload
internal val RemoteSettings.AdsSettings.srvRewardedPayload get() = rewardedPayload
internal val RemoteSettings.AdConfig.bannerFloorCoef get() = bannerFloorCoefficient
internal val RemoteSettings.AdConfig.postBiddingCoef get() = postBiddingCoefficient
internal val RemoteSettings.AdConfig.firstTimer get() = getFirstTimer()
internal val RemoteSettings.AdConfig.secondTimer get() = getSecondTimer()
internal val RemoteSettings.AdConfig.thirdTimer get() = getThirdTimer()
internal val RemoteSettings.AdConfig.fourthTimer get() = getFourthTimer()

internal val PostBiddingParams.coef get() = coefficient
internal val PostBiddingParams.`try` get() = tryPostBidding
internal val InterstitialLiteParams.networks get() = liteNetworks
internal val InterstitialLiteParams.confidence get() = confidenceNetworks
internal val BannerFloorCoefficient.coefficient get() = value

/** LoaderConfig under the names LiveUpdatesManager gives its fields. */
internal var LoaderConfig.srvInterstitialPayload: String?
    get() = interstitialPayload
    set(value) { interstitialPayload = value }
internal var LoaderConfig.srvRewardedPayload: String?
    get() = rewardedPayload
    set(value) { rewardedPayload = value }
internal var LoaderConfig.maxsdkInterstitialIds: List<String>?
    get() = interstitialUnitIds
    set(value) { interstitialUnitIds = value }
internal var LoaderConfig.maxsdkRewardedIds: List<String>?
    get() = rewardedUnitIds
    set(value) { rewardedUnitIds = value }
internal fun LoaderConfig.Companion.mergeIds(unitIds: List<String>?, value: String?) = normalizeUnitIds(unitIds, value)

/** A JSON object of the pairs whose list is not null, as text (ConfigJsonCodec); null when none is. */
internal fun jsonOf(vararg pairs: Pair<String, Any?>): String? = ConfigJsonCodec.buildJsonObject(*pairs)
internal fun jsonObjectOf(vararg pairs: Pair<String, Any?>): String? = ConfigJsonCodec.buildJsonObject(*pairs)

/**
 * The `logEvent` forms of [track] the live-updates and ad code use: the event's name ([name] or
 * [event]); the old value, [data], [old] or [message] goes to extra, the new one ([newData], [new])
 * to extra2. With [message], [extra] is the second text (extra2); otherwise it is extra itself.
 */
internal fun EventLogger.logEvent(
    name: String? = null,
    event: String? = null,
    data: String? = null,
    newData: String? = null,
    old: String? = null,
    new: String? = null,
    message: String? = null,
    extra: String? = null,
    details: String? = null,
) = track(
    name ?: event!!,
    extra = message ?: data ?: old ?: extra,
    extra2 = if (message != null) extra else newData ?: new ?: details,
)

/** The commands' trackers: Firebase Analytics and the Facebook app events. */
internal class CommandTrackers(private val wrapper: EventLoggerWrapper) {
    fun firebaseAnalytics(): AnalyticsReporterImpl = ServiceLocator.analyticsService.value
    fun facebookLogger(): FacebookEventLogger = wrapper.facebookTracker
}

internal val EventLoggerWrapper.dependencies get() = CommandTrackers(this)
internal fun EventLoggerWrapper.logPurchaseValue(value: Float) = logPurchase(value.toDouble())
internal fun EventLoggerWrapper.logPurchaseCount(value: Int) = logPurchase(value.toDouble())
internal fun EventLoggerWrapper.logUsdEventValue(name: String, value: Float) = logEvent(name, value.toDouble())
internal fun EventLoggerWrapper.logUsdEventCount(name: String, value: Int) = logEvent(name, value.toDouble())

/** LiveUpdatesManager as the start hands it the config's ad settings. */
internal typealias AdsSettingsImpl = LiveUpdatesManager
internal fun LiveUpdatesManager.apply(settings: AdSettings) = applySettings(settings)
