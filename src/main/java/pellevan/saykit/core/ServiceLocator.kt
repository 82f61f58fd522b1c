package pellevan.saykit.core

/** Static access to the one [AppContext], for the objects that take no constructor argument. */
object ServiceLocator {
    lateinit var appContext: AppContext

    val logSink: DefaultLogger get() = appContext.logger
    val logger: Lazy<DefaultLogger> = lazy { appContext.logger }

    // Part "config"
    @JvmField
    val gson: Lazy<com.google.gson.Gson> = lazy { JsonUtils.gson }

    // Part "analytics"
    val analytics: EventTracker get() = appContext.eventTracker
    val crashReporter: ErrorReporterImpl get() = appContext.crashReporter
    val dispatcherProvider: AppDispatchersImpl get() = appContext.dispatchers()
    internal val networkClient: NetworkClient get() = appContext.networkClient
    val configHolder: ConfigHolderImpl get() = appContext.configHolder
    val preferencesStore: Lazy<PreferencesStoreImpl> = lazy { PreferencesStoreImpl() }
    val adjustService: AdjustService get() = appContext.adjustService
    val attributionBodyBuilder: AttributionBodyBuilder get() = AttributionBodyBuilder(appContext)

    val analyticsService: Lazy<AnalyticsServiceImpl> = lazy { AnalyticsServiceImpl(appContext.context) }
    val consentDataService: Lazy<ConsentDataServiceImpl> = lazy { ConsentDataServiceImpl() }
    val currentDuration: Lazy<pellevan.shared.platform.CurrentDuration> = lazy { appContext.currentDuration }

    /** The remote config reload that attribution replies may ask for. */
    @Volatile
    var settingsProvider: ConfigReloader = ConfigReloader {}
}
