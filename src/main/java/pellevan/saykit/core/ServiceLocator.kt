package pellevan.saykit.core

import pellevan.shared.common.AppInfo
import pellevan.shared.common.CurrentDateTime
import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.CurrentDuration

/** Static access to the one [AppContext], for the objects that take no constructor argument. */
object ServiceLocator {
    lateinit var appContext: AppContext

    val logSink: DefaultLogger get() = appContext.logger
    val logger: Lazy<DefaultLogger> = lazy { appContext.logger }

    // What the remote config and HTTP code read
    @JvmField
    val gson: Lazy<com.google.gson.Gson> = lazy { JsonUtils.gson }
    val dispatchers: Lazy<AppDispatchersImpl> get() = lazyOf(appContext.dispatchers())
    val currentDuration: Lazy<CurrentDuration> get() = lazyOf(appContext.currentDuration)
    val timeDiffer: Lazy<TimeDiffer> get() = lazyOf(appContext.timeDiffer)
    val currentDateTime: Lazy<CurrentDateTime> get() = lazyOf(appContext.currentDateTime)
    val appInfo: Lazy<AppInfo> get() = lazyOf(appContext.appInfo)
    val appConfigProvider: Lazy<SdkConfig> get() = lazyOf(appContext.appConfig())
    val advertisingInfoProvider: Lazy<AdvertisingInfo> get() = lazyOf(appContext.advertisingIdProvider)
    val httpClientProvider: Lazy<HttpClientProvider> get() = lazyOf(appContext)
    internal val networkClient: NetworkClient get() = appContext.networkClient
    val eventLogger: Lazy<EventTracker> get() = lazyOf(appContext.eventLogger)
    val errorReporter: Lazy<ErrorReporterImpl> get() = lazyOf(appContext.crashReporter)
    val fileLocator: Lazy<FileLocator> get() = lazyOf(appContext.fileLocator)
    val assetReader: Lazy<AssetReaderImpl> get() = lazyOf(appContext.assetReader)
    /** The version the game gave with its config, the live/migrate `config_version`. */
    val appVersionProvider: Lazy<ConfigHolderImpl> get() = lazyOf(appContext.configHolder)
    val deviceIdsProvider: Lazy<DeviceIds> get() = lazyOf(appContext.deviceIdsProvider)
    val deviceIdsSource: Lazy<EdidHolder> get() = lazyOf(appContext.edidProvider)

    // What the analytics code reads
    val analytics: EventTracker get() = appContext.eventTracker
    val crashReporter: ErrorReporterImpl get() = appContext.crashReporter
    val dispatcherProvider: AppDispatchersImpl get() = appContext.dispatchers()
    val configHolder: ConfigHolderImpl get() = appContext.configHolder
    val preferencesStore: Lazy<PreferencesStoreImpl> = lazy { PreferencesStoreImpl() }
    val adjustService: AdjustService get() = appContext.adjustService
    val attributionBodyBuilder: AttributionBodyBuilder get() = AttributionBodyBuilder(appContext)

    val analyticsService: Lazy<AnalyticsServiceImpl> = lazy { AnalyticsServiceImpl(appContext.context) }
    val consentDataService: Lazy<ConsentDataServiceImpl> = lazy { ConsentDataServiceImpl() }

    /** The remote config reload that attribution replies may ask for. */
    @Volatile
    var settingsProvider: ConfigReloader = ConfigReloader { RemoteConfigManager.refreshConfig() }

    // What the notifications and UI read
    val scope get() = appContext.scope
    val context get() = appContext.context
    val activityFetcher: ActivityTrackerImpl get() = appContext.activityTracker()
    val notificationTokenProvider: NotificationTokenProvider get() = appContext.notificationTokenProvider

    // The impression log
    internal val configProvider: Lazy<RemoteConfigManager> = lazyOf(RemoteConfigManager)
    val jsonProvider: Lazy<JsonUtils> = lazyOf(JsonUtils)
    val storageInitializer: Lazy<StorageInitializer> = lazy { StorageInitializer() }
    val firebaseAnalytics: Lazy<AnalyticsReporterImpl> get() = analyticsService
    val errorLogger: Lazy<DefaultLogger> get() = logger
    val analyticsEvents: Lazy<EventTracker> get() = eventLogger
    val crashlytics: Lazy<ErrorReporterImpl> get() = errorReporter
    // What the start reads
    /** The notification permission request (NotificationManager), as the start names it. */
    val localNotifications: NotificationManager get() = NotificationManager
    val facebookEvents: FacebookEventLogger get() = appContext.facebookEvents()
    val storage: StorageImpl get() = appContext.storage()
    val jsonManager: JsonManager get() = JsonManager
    val tracker: EventTracker get() = appContext.eventTracker
    internal val anrMonitor: AnrTracker get() = appContext.anrMonitor
    val adRevenue: AdRevenueTracker get() = AdRevenueTracker
}

/** The device id, as the live/migrate request names it. */
val DeviceIds.idfv: String get() = deviceId

/** The SDK version, as RemoteConfigManager reads it beside the config. */
internal val RemoteConfigManager.saykitVersion: String get() = ServiceLocator.appContext.saykitVersion.saykitVersion

/** The time now, as RemoteConfigManager reads it. */
fun CurrentDuration.getValue(): kotlin.time.Duration = value

/** The `config_loaded` form of [track]: name, param1..param4, extra, extra2. */
internal fun EventTracker.logTimedEvent(name: String, param1: Long, param2: Int, param3: Long, param4: Long, extra: String?, extra2: String?) =
    track(name, param1 = param1, param2 = param2.toLong(), param3 = param3, param4 = param4, extra = extra, extra2 = extra2)

/** Tracks an event with its two texts (extra, extra2). */
object EventLog {
    fun log(name: String, extra: String?, extra2: String?) = ServiceLocator.analytics.track(name, extra = extra, extra2 = extra2)
}
