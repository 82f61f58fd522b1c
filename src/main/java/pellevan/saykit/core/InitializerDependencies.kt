package pellevan.saykit.core

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pellevan.saypromo.SayPromo
import pellevan.shared.common.AppInfo
import pellevan.shared.common.CurrentDateTime
import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.CurrentDuration
import pellevan.shared.util.throwIfCancel
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

interface InitializerComponent

/**
 * The container as the [Initializer] takes it: every service the start calls, under the names
 * the start gives them. [AppContext] implements it. Services of internal classes are typed `Any`
 * here; the start casts them to their class.
 */
interface InitializerDependencies {
    val currentDateTime: CurrentDateTime
    val currentDuration: CurrentDuration
    val appInfo: AppInfo
    val timeDiffer: TimeDiffer
    val facebook: FacebookInitializerImpl
    val scope: CoroutineScope

    fun tracker(): EventTracker
    fun activityTracker(): ActivityTrackerImpl
    fun dispatchers(): AppDispatchersImpl
    fun crashTracker(): CrashTracker
    fun earlyInit(): NoOpStartStep
    fun appLifecycle(): AppState
    fun facebookEvents(): FacebookEventLogger
    fun errorReporter(): ErrorReporterImpl
    fun crashlytics(): ErrorReporterImpl
    fun device(): DeviceIds
    fun sdkVersion(): SdkConfig
    fun attribution(): AttributionManager
    fun sessionManager(): MediationRewardedLoader
    fun appStartStore(): LastDataStorage
    fun localNotifications(): LocalNotificationsImpl
    fun initTimer(): InitTimerImpl
    fun configHolder(): ConfigHolderImpl
    fun localizations(): Any
    fun webViewInfo(): WebViewInfoImpl
    fun appUpdateManager(): AppUpdateManagerImpl
    fun consentManager(): ConsentManagerImpl
    fun advertisingId(): AdvertisingIdLoader
    fun languageReporter(): LanguageReporterImpl
    fun notificationLaunch(): NotificationLaunchImpl
    fun gdpr(): GdprImpl
    fun facebookInit(): FacebookInitializer
    fun purchases(): BillingImpl
    fun storage(): StorageImpl
    fun sessionTracker(): SessionTrackerImpl
    fun startupHook(): NoOpStartStep
    fun appUsage(): NoOpStartStep
    fun playStore(): PlayStoreCheckerImpl
    fun deviceReport(): NoOpStartStep
    fun eventMinimizer(): AnalyticsStorage
    /** The ad manager (AdManager, internal; the start casts it to MediationManagerImpl). */
    fun mediation(): Any
    fun adNetworks(): AdNetworksImpl
    fun billing(): BillingImpl
    fun referrer(): InstallReferrerManager
    fun remoteConfig(): Any
    fun powerMonitor(): ThermalSaveModeMonitor
    fun sayPromo(): SayPromo
    fun initFinisher(): NoOpStartStep
    fun eventStore(): AnalyticsStorage
    fun appConfig(): SdkConfig
    fun remoteSettings(): RemoteSettingsImpl
    fun adsSettings(): Any
    fun logger(): DefaultLogger
}

/** Runs [block] on the container's scope (in [context]) without waiting for it. */
fun InitializerDependencies.launchAsync(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
    scope.launch(context, block = block)

/** The int-flag test under the start's name for it. */
object Flags {
    fun isOn(value: Int): Boolean = ResultCodes.isOk(value)
}

/** The remote config under the names the start gives it. */
internal typealias RemoteConfigStore = RemoteConfigManager
internal typealias RemoteConfigSource = RemoteConfigManager
internal typealias RemoteConfigImpl = RemoteConfigManager

internal fun RemoteConfigManager.current(): RemoteConfig = config

internal suspend fun RemoteConfigManager.load(appKey: String, appVersionName: String) = loadFromStorageOrAssets(appKey, appVersionName)

internal suspend fun RemoteConfigManager.fetch() = ensureInitialized()

/**
 * Consent is decided only from a config that is in place (stored, embedded or fetched): with
 * none, the start neither asks for consent nor grants it.
 */
internal val RemoteConfigManager.consentRequired: Boolean get() = initialized

/** Nothing to sync: the start reads [RemoteConfigManager.config] as it is when it reads it. */
internal fun RemoteConfigManager.sync() = Unit

internal typealias LocalizationsImpl = LocalizationManager

/** The local localizations (stored, or else the game's assets). */
internal suspend fun LocalizationManager.loadLocal() = loadLocalizations()

internal suspend fun LocalizationManager.loadRemote() = fetchRemoteLocalizations()

/** Tells which localization files are in place once the config is set. */
internal suspend fun LocalizationManager.initialize() = emitChangedFiles()

val ErrorReporterImpl.firebase get() = crashlytics

val DeviceIds.id: String get() = deviceId

/** The SDK version: its number (manifest `pellevan.saykit.version`) and that number as text. */
val SdkConfig.code: Int get() = version
val SdkConfig.name: String get() = version.toString()

suspend fun AttributionManager.init() = runAttribution()

suspend fun InstallReferrerManager.start() = init()

val AnalyticsStorage.services: AppContext get() = serviceLocator

/** When the start began: the time the container was made. */
class InitTimerImpl(val services: AppContext) {
    val start: Duration = services.currentDuration.value
}

/** The WebView version as the start reports it; it reads the container's context. */
class WebViewInfoImpl(val services: AppContext)

/** The `language` event: the device's language and the language the SDK's texts use. */
class LanguageReporterImpl(val services: AppContext)

/** The device's locale. */
class LocaleProviderImpl {
    val locale: Locale get() = current()

    fun current(): Locale = Locale.getDefault()
}

/**
 * Launch facts: when the SDK first started (`SAYKIT_FIRST_START_TIMESTAMP`, whole seconds), whether
 * this is the first launch, how many launches there were (counted once per container in
 * `SAYKIT_LAUNCH_COUNT`), and the language the SDK's texts use.
 */
class StorageImpl(private val services: AppContext) {
    val launchCount: Int = Prefs.getInt(LAUNCH_COUNT_KEY) + 1

    init {
        Prefs.putInt(LAUNCH_COUNT_KEY, launchCount)
    }

    fun firstStartTime(): Duration = Prefs.getInt("SAYKIT_FIRST_START_TIMESTAMP").seconds

    val isFirstLaunch: Boolean get() = services.firstStartSource.isFirstStart

    val language: String get() = services.languageConfig.value.settings.primaryLanguage

    private companion object {
        const val LAUNCH_COUNT_KEY = "SAYKIT_LAUNCH_COUNT"
    }
}

/** The `play_store` event: which store installed the app. */
class PlayStoreCheckerImpl(val services: AppContext)

class InstallSourceImpl(private val services: AppContext) {
    /** The installing package (null when none is reported). */
    @Suppress("DEPRECATION")
    fun installer(): String? = services.context.packageManager.getInstallerPackageName(services.context.packageName)
}

/** Looks up the advertising id (Google Play services) once; none is kept when it cannot be had. */
class AdvertisingIdLoader(private val services: AppContext) {
    suspend fun load() = withContext(services.dispatchers().io) {
        try {
            services.advertisingIdProvider.idfa = AdvertisingIdClient.getAdvertisingIdInfo(services.context).id
        } catch (e: Throwable) {
            e.throwIfCancel()
            services.logger().log("[AdvertisingId][load]", e)
        }
    }
}

/**
 * The start's steps that nothing in the code describes (earlyInit, PlatformSetup, startupHook,
 * appUsage, deviceReport, LaunchReporter, initFinisher, adNetworks, remoteSettings): each does nothing.
 */
object NoOpStartStep {
    fun run() = Unit
    fun start() = Unit
    fun send() = Unit
    fun report() = Unit
    fun finish() = Unit
    fun refresh() = Unit
}

typealias PlatformSetup = NoOpStartStep
typealias LaunchReporter = NoOpStartStep
typealias AdNetworksImpl = NoOpStartStep
typealias RemoteSettingsImpl = NoOpStartStep

/** `sessionManager().start()` on the rewarded loader (MediationRewardedLoader): no file says what it starts; does nothing. */
fun MediationRewardedLoader.start() = Unit

/**
 * The ad revenue kept for Facebook over sessions (a float in the prefs under [key]); the start
 * sends it every N launches (`fb_cpm_sum`).
 */
object AdRevenueTracker {
    const val key = "SAYKIT_FB_AD_REVENUE"

    @Volatile
    var pendingRevenue = 0.0f

    /** Nothing in the code tells what is flushed here: it does nothing. */
    fun flush() = Unit
}

/** Tracks [name] with [message] as its text. */
fun EventReporter.report(name: String, message: String? = null) = ServiceLocator.analytics.track(name, message = message)

/** Nothing in the code tells where the init time goes: it is logged. */
fun EventReporter.reportInitTime(duration: Duration) = ServiceLocator.logSink.log("[Initializer] init time $duration")

/** Tracks [name] with a text and a detail. */
fun EventLogger.trackEvent(name: String, message: String? = null, details: String? = null) =
    track(name, message = message, details = details)

/** The device as the `device_info` event describes it. */
object JsonManager {
    fun serializeSystemInfoToString(): String {
        val systemInfo = ServiceLocator.appContext.systemInfo
        val ram = systemInfo.calculateRam()
        val screen = systemInfo.calculateScreen()
        return JsonObject().apply {
            addProperty("name", systemInfo.name)
            addProperty("os", systemInfo.os)
            addProperty("ram_total", ram.total)
            addProperty("ram_free", ram.free)
            addProperty("screen_width", screen.width)
            addProperty("screen_height", screen.height)
            addProperty("screen_dpi", screen.dpi)
        }.toString()
    }
}

/** The app-start store (LastDataStorage) under the names the start gives its members. */
val LastDataStorage.services: LastDataStorage get() = this

fun LastDataStorage.preferences(): android.content.SharedPreferences = getPreferences()

fun LastDataStorage.setStartMillis(millis: Long) = saveNewAppStart(millis)

fun LastDataStorage.clear() = clearAppStartTimes()

fun LastDataStorage.setStartDateTime(dateTime: String) = saveLastTime(dateTime)
