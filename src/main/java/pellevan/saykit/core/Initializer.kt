package pellevan.saykit.core

import androidx.webkit.WebViewCompat
import com.applovin.sdk.AppLovinPrivacySettings
import com.facebook.FacebookSdk
import com.google.gson.JsonObject
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pellevan.saykit.SayKitConfig
import pellevan.saykit.SayKitInitState
import pellevan.saykit.SayKitInitStateChangedCallback
import pellevan.saypromo.SayPromo
import pellevan.shared.util.asString
import pellevan.shared.util.orEmpty
import pellevan.shared.util.trimOrNullIfBlank

/**
 * Runs SayKit startup in two entry points, initialize() and initializeWithConfig(), which wait on
 * each other. Calls not declared here are delegated to services.
 */
class Initializer(
    services: AppContext
) : InitializerComponent, InitializerBase by services {

    val services: InitializerBase = services

    /**
     * Three states: null means not started, false means running, true means finished.
     * compareAndSet(null, false) lets only the first caller run, and later or concurrent calls
     * return at once without waiting.
     */
    val initStarted = MutableStateFlow<Boolean?>(null)
    val initFinished = MutableStateFlow<Boolean?>(null)

    /**
     * Both are created in initialize() and completed in initializeWithConfig(). They let the two
     * entry points run in either order.
     */
    var configDeferred: CompletableDeferred<Unit>? = null
    var localizationsDeferred: CompletableDeferred<Unit>? = null

    var initState = SayKitInitState.None
    var initStateCallback: SayKitInitStateChangedCallback? = null

    suspend fun initialize() {
        // A second call returns immediately, even while the first is still running.
        if (!initStarted.compareAndSet(null, false)) return
        configDeferred = CompletableDeferred()
        localizationsDeferred = CompletableDeferred()

        initState = SayKitInitState.Platform

        // A nonzero pref turns on debug logging. The sink is enabled only when logging is on
        // overall and debug is on.
        Logger.debugEnabled = Prefs.getInt(Logger.debugKey) != 0
        (ServiceLocator.logSink as LogSinkImpl).enabled = Logger.enabled && Logger.debugEnabled

        services.tracker().track("sk_start")

        (services.activityTracker() as ActivityTrackerImpl).start()
        withContext((services.dispatchers() as AppDispatchersImpl).main) {
            initStateCallback?.onInitStateChanged(initState)
        }

        (services.crashTracker() as CrashTrackerImpl).install()
        (services.earlyInit() as EarlyInitImpl).run()
        launchAsync((services.dispatchers() as AppDispatchersImpl).main) {
            services.appLifecycle().register()
        }
        // Called only to create the services early
        services.facebookEvents()
        services.errorReporter()

        (services.crashlytics() as CrashlyticsImpl).firebase.setCustomKey("device", (services.device() as DeviceImpl).id)
        (services.crashlytics() as CrashlyticsImpl).firebase.setCustomKey("start_time", services.currentDateTime.value)
        (services.crashlytics() as CrashlyticsImpl).firebase.setCustomKey("saykit_version", (services.sdkVersion() as SdkVersionImpl).name)
        (services.crashlytics() as CrashlyticsImpl).firebase.setCustomKey("saypromo_version", SayPromo.Version.name)

        (services.attribution() as AttributionImpl).init()
        (services.sessionManager() as MediationRewardedLoader).start()
        PlatformSetup.run()

        initState = SayKitInitState.RemoteConfig
        withContext((services.dispatchers() as AppDispatchersImpl).main) {
            initStateCallback?.onInitStateChanged(initState)
        }

        // Records how long the app had been running when the remote config stage began.
        val elapsedMillis = services.currentDuration.value.inWholeMilliseconds
        (services.appStartStore() as AppStartStoreImpl).setStartMillis(elapsedMillis)

        val remoteConfigJob = launchAsync {
            loadRemoteConfig()
        }
        val remoteLocalizationsJob = launchAsync {
            loadRemoteLocalizations()
        }
        // This join only completes after initializeWithConfig() has run initNative() and
        // loadLocalData(), because the remote loads await the deferreds those complete. Until
        // then, initialize() stays suspended here.
        joinAll(remoteConfigJob, remoteLocalizationsJob)

        reportInitialized()

        // Set only after the remote loads and sk_initialized, which releases the second wait in
        // initializeWithConfig().
        initStarted.value = true

        // Read after the remote config has loaded, so the remote flag applies. Scheduling runs in
        // the background without delaying initialization.
        val notificationsEnabled = !Flags.isOn(RemoteConfigStore.config.runtime.disable_local_notifications)
        val localNotifications = services.localNotifications() as LocalNotificationsImpl
        localNotifications.services.scope().launch {
            localNotifications.schedule(notificationsEnabled)
        }
    }

    suspend fun initializeWithConfig(config: SayKitConfig, appVersion: String?, startTime: Duration) {
        if (!initFinished.compareAndSet(null, false)) return

        // Wait until initialize() has started
        initStarted.first { it != null }

        val initNativeJob = launchAsync {
            initNative()
        }
        val localDataJob = launchAsync {
            loadLocalData()
        }
        joinAll(initNativeJob, localDataJob)

        // Read before clear() below, which would otherwise erase the value being reported.
        val appStartsTime = AppStartStoreImpl.readString(
            (services.appStartStore() as AppStartStoreImpl).services.preferences(),
            "SAYKIT_APP_STARTS_TIME"
        ).trimOrNullIfBlank
        val startTracker = services.tracker()
        val initTimer = services.initTimer() as InitTimerImpl
        // Milliseconds since the init timer started, truncated to Int.
        val diff = initTimer.services.timeDiffer.getDiff(initTimer.start).inWholeMilliseconds.toInt()
        // Read after the native and local loads. value2 is 1 only if initialize() had already
        // finished by then.
        val started = initStarted.value
        startTracker.track(
            "sk_start_init",
            value = diff,
            value2 = if (started == true) 1 else 0,
            message = appStartsTime
        )
        (services.appStartStore() as AppStartStoreImpl).clear()

        // Wait until initialize() has finished
        initStarted.first { it == true }

        (services.configHolder() as ConfigHolderImpl).config = config
        (services.configHolder() as ConfigHolderImpl).appVersion = appVersion
        // Re-sends the state left by initialize(), which is RemoteConfig at this point, now that
        // the config is set.
        withContext((services.dispatchers() as AppDispatchersImpl).main) {
            initStateCallback?.onInitStateChanged(initState)
        }

        (services.localizations() as LocalizationsImpl).initialize()
        // Syncs after the config and localizations are in place, so the checks below read the
        // synced values.
        RemoteConfigStore.sync()

        val webViewInfo = services.webViewInfo() as WebViewInfoImpl
        val currentWebViewPackage = WebViewCompat.getCurrentWebViewPackage(webViewInfo.services.context)
        val versionName = currentWebViewPackage?.versionName
        webViewInfo.services.tracker().track("sk_webview_version", message = versionName)
        (webViewInfo.services.crashlytics() as CrashlyticsImpl).firebase.setCustomKey("webview_version", versionName.orEmpty)

        val appUpdateManager = services.appUpdateManager() as AppUpdateManagerImpl
        (appUpdateManager.services.logger() as LogSinkImpl).log("[AppUpdateManager][init]")
        // Gated by the remote config, which is read after sync().
        if (RemoteConfigStore.config.runtime.showAppUpdatePopup) {
            appUpdateManager.checkForUpdate()
        }

        initState = SayKitInitState.Consent
        withContext((services.dispatchers() as AppDispatchersImpl).main) {
            initStateCallback?.onInitStateChanged(initState)
        }

        val consentManager = services.consentManager() as ConsentManagerImpl
        (consentManager.services.logger() as LogSinkImpl).log("[ConsentManager][init]")
        // gdprTimestamp <= 0 grants consent without asking. A missing stored consent, or a
        // published timestamp newer than the stored one, shows a prompt. A still-valid stored
        // consent is granted again only when Google consent is off.
        if (RemoteConfigStore.consentRequired && consentManager.settings().published) {
            val consentStorage = consentManager.services.consentStorage() as ConsentStorageImpl
            if (consentManager.settings().gdprTimestamp <= 0) {
                val consentMediation = consentManager.services.consentMediation() as ConsentMediationImpl
                (consentMediation.services.logger() as LogSinkImpl).log("[ConsentMediation][grant]")
                AppLovinPrivacySettings.setHasUserConsent(true, consentMediation.services.context)
            } else if (!consentStorage.hasConsent || consentManager.settings().gdprTimestamp > consentStorage.timestamp) {
                if (consentManager.settings().googleConsentEnabled) {
                    consentManager.showGoogleConsent()
                } else {
                    consentManager.showConsent()
                }
            } else if (!consentManager.settings().googleConsentEnabled) {
                val consentMediation = consentManager.services.consentMediation() as ConsentMediationImpl
                (consentMediation.services.logger() as LogSinkImpl).log("[ConsentMediation][grant]")
                AppLovinPrivacySettings.setHasUserConsent(true, consentMediation.services.context)
            }
        }

        initState = SayKitInitState.Idfa
        withContext((services.dispatchers() as AppDispatchersImpl).main) {
            initStateCallback?.onInitStateChanged(initState)
        }

        launchAsync {
            services.advertisingId().load()
        }

        val buildCode = services.appInfo.version.code
        services.tracker().track("android_build", value = buildCode, message = buildCode.asString)

        (services.appStartStore() as AppStartStoreImpl).setStartDateTime(services.currentDateTime.value)

        val appStartTracker = services.tracker()
        val sdkVersionCode = (services.sdkVersion() as SdkVersionImpl).code
        // Sent as 1 when consent is required and 0 otherwise.
        val consentRequired = if (RemoteConfigStore.consentRequired) 1 else 0
        appStartTracker.track(
            "app_start",
            value = sdkVersionCode,
            value2 = consentRequired,
            message = "attributionConfigUpdate=${config.attributionConfigUpdate}" +
                ", customNotificationRequest=${config.customNotificationRequest}" +
                ", disableAutoBanner=${config.disableAutoBanner}" +
                ", disableAutoBannerTimeouts=${config.disableAutoBannerTimeouts}" +
                ", disableBanner=${config.disableBanner}" +
                ", disableInterstitial=${config.disableInterstitial}" +
                ", enableSmartInterstitials=${config.enableSmartInterstitials}" +
                ", overrideAnalyticSegment=${config.overrideAnalyticSegment}",
            details = appVersion ?: ""
        )

        val languageReporter = services.languageReporter() as LanguageReporterImpl
        val languageTracker = languageReporter.services.tracker()
        val currentLanguage = (languageReporter.services.localeProvider() as LocaleProviderImpl).current().language
        val savedLanguage = (languageReporter.services.storage() as StorageImpl).language
        languageTracker.trackEvent("language", message = currentLanguage, details = savedLanguage)

        val notificationLaunch = services.notificationLaunch() as NotificationLaunchImpl
        if (notificationLaunch.fromNotification) {
            notificationLaunch.services.tracker().track("notification_start", message = notificationLaunch.payload)
        }

        EventReporter.startSession()
        EventReporter.sendPending()

        // The permission is requested here only when the host app does not request it itself.
        if (!config.customNotificationRequest) {
            launchAsync {
                ServiceLocator.localNotifications.requestPermission()
            }
        }

        initState = SayKitInitState.Gdpr
        withContext((services.dispatchers() as AppDispatchersImpl).main) {
            initStateCallback?.onInitStateChanged(initState)
        }

        (services.gdpr() as GdprImpl).show()

        initState = SayKitInitState.Done
        withContext((services.dispatchers() as AppDispatchersImpl).main) {
            initStateCallback?.onInitStateChanged(initState)
        }

        launchAsync {
            services.facebookInit().initialize()
        }
        launchAsync {
            services.purchases().restore()
        }

        // Written only while no first start time exists, as whole seconds stored in an Int.
        if ((services.storage() as StorageImpl).firstStartTime() == Duration.ZERO) {
            Prefs.putInt("SAYKIT_FIRST_START_TIMESTAMP", services.currentDuration.value.inWholeSeconds.toInt())
        }

        // Reports an error when the config enables both IAP and ad revenue in the purchase event.
        if (RemoteConfigSource.current().runtime.fb_purchase_iap_revenue == 1 &&
            RemoteConfigSource.current().runtime.fb_purchase_ads_revenue == 1
        ) {
            EventReporter.report(
                "em_error",
                message = "Facebook is trying to send inapp and ad revenue in purchase event."
            )
        }
        Logger.log("Pinging Facebook")
        FacebookSdk.fullyInitialize()
        val facebookAutoLoggingEnabled = (ServiceLocator.configHolder as ConfigHolderImpl).config.facebookAutoLoggingEnabled
        // With SDK auto logging off, the activate event is logged by hand.
        if (!facebookAutoLoggingEnabled) {
            (ServiceLocator.facebookEvents as FacebookEventsImpl).logEvent("fb_mobile_activate_app", null)
        }
        FacebookPurchases.activated = true
        // The first-launch event is logged by hand only when auto logging is off.
        if ((ServiceLocator.storage as StorageImpl).isFirstLaunch && !facebookAutoLoggingEnabled) {
            (ServiceLocator.facebookEvents as FacebookEventsImpl).logEvent("fb_mobile_first_app_launch", null)
        }

        (services.sessionTracker() as SessionTrackerImpl).start()

        // A serialization failure is logged and skips device_info. An empty result is also
        // skipped.
        val systemInfo = try {
            ServiceLocator.jsonManager.serializeSystemInfoToString()
        } catch (e: Throwable) {
            Logger.log(e.message ?: "")
            null
        }
        if (systemInfo != null && systemInfo.length > 0) {
            ServiceLocator.tracker.trackEvent("device_info", message = systemInfo)
        }

        if (RemoteConfigSource.current().settings.anr_service_enabled == 1) {
            val anrServiceType = RemoteConfigSource.current().settings.anr_service_type
            // Maps the remote type to a mode. Any other value gives null, and the monitor is still
            // started with that null mode.
            val anrMode = when (anrServiceType) {
                4 -> AnrMode.AdsAll
                5 -> AnrMode.AdsAllOrGameBackground
                2 -> AnrMode.AdsBackground
                3 -> AnrMode.AdsBackgroundAndGameBackground
                6 -> AnrMode.All
                1 -> AnrMode.GameBackground
                else -> null
            }
            (ServiceLocator.anrMonitor as AnrMonitorImpl).start(
                RemoteConfigSource.current().settings.anr_service_timeout.toDuration(DurationUnit.SECONDS),
                anrMode
            )
        }

        launchAsync {
            ServiceLocator.adRevenue.flush()
        }

        // Sends the ad revenue collected over previous sessions to Facebook every N sessions
        if (RemoteConfigSource.current().runtime.disable_fb_purchase_manager != 1 &&
            (RemoteConfigSource.current().runtime.fb_purchase_ads_revenue == 1 &&
                RemoteConfigSource.current().runtime.fb_purchase_ads_revenue_session > 0)
        ) {
            val revenueKey = AdRevenueTracker.key
            // Reads under the Prefs lock. A missing key counts as 0, which skips sending.
            val storedRevenue = synchronized(Prefs) {
                Prefs.floats[revenueKey] ?: 0.0f
            }
            AdRevenueTracker.pendingRevenue = storedRevenue
            // Sends every N launches while revenue is pending. With N = 3, launch counts 3 and 6
            // send and 4 does not. The divisor is never zero, because the check above requires N >
            // 0.
            if ((ServiceLocator.storage as StorageImpl).launchCount %
                RemoteConfigSource.current().runtime.fb_purchase_ads_revenue_session == 0 &&
                AdRevenueTracker.pendingRevenue > 0.0f
            ) {
                if ((ServiceLocator.configHolder as ConfigHolderImpl).config.facebookAutoLoggingEnabled) {
                    FacebookPurchases.logAdRevenue(AdRevenueTracker.pendingRevenue)
                } else {
                    FacebookPurchases.logPurchase(AdRevenueTracker.pendingRevenue, "USD")
                }
                EventReporter.report(
                    "fb_cpm_sum",
                    message = AdRevenueTracker.pendingRevenue.toString().replace(",", ".")
                )
                // Reset in memory and in Prefs together, so the same revenue is not sent again
                // next session.
                AdRevenueTracker.pendingRevenue = 0.0f
                Prefs.putFloat(revenueKey, 0.0f)
            }
        }

        val crashTracker = services.crashTracker() as CrashTrackerImpl
        (crashTracker.services.logger() as LogSinkImpl).log("[CrashTracker][activate]")
        // getAndSet makes pending crash reports go out at most once, even if this block runs
        // again.
        if (!crashTracker.activated.getAndSet(true)) {
            crashTracker.services.ioScope().launch {
                crashTracker.sendPendingReports()
            }
        }

        (services.startupHook() as StartupHookImpl).run()
        (services.appUsage() as AppUsageImpl).start()

        val playStore = services.playStore() as PlayStoreCheckerImpl
        val installer = (playStore.services.installSource() as InstallSourceImpl).installer()
        // value 0 with a null message means no installer was reported. Otherwise value is 1 and
        // the message is the installer.
        if (installer == null) {
            playStore.services.tracker().track("play_store", value = 0, message = null)
        } else {
            playStore.services.tracker().track("play_store", value = 1, message = installer)
        }

        (services.deviceReport() as DeviceReportImpl).send()

        val eventMinimizer = services.eventMinimizer() as EventMinimizerImpl
        if (Flags.isOn(RemoteConfigStore.config.runtime.minimize_events_enabled)) {
            eventMinimizer.services.scope().launch {
                eventMinimizer.minimize()
            }
        }

        (services.mediation() as MediationManagerImpl).start()
        (services.adNetworks() as AdNetworksImpl).start()

        (services.billing() as BillingImpl).init(!config.disableBilling, !config.disablePurchaseValidation)

        (services.referrer() as ReferrerImpl).start()
        LaunchReporter.report()

        // A negative value means no segment override, so nothing is tracked.
        if (config.overrideAnalyticSegment >= 0) {
            services.tracker().track("override_segment", value = config.overrideAnalyticSegment)
        }

        val runtime = (services.remoteConfig() as RemoteConfigImpl).current().runtime
        if (runtime.debugMode) {
            services.tracker().track("debug")
        }
        if (runtime.device_power_manager_disabled == 0) {
            (services.powerMonitor() as DevicePowerMonitorImpl).start()
        }
        (services as AppContext).volumeTracking().start()
        (services as AppContext).appInstanceIdTracker().subscribeToAppInstanceId()

        launchAsync {
            services.sayPromo().start()
        }

        (services.initFinisher() as InitFinisherImpl).finish()
        // Measured from the caller's startTime, so it covers time spent before this call.
        val initDuration = services.timeDiffer.getDiff(startTime)
        EventReporter.reportInitTime(initDuration)
        // Set last, so anything waiting on initFinished sees true only after every step above.
        initFinished.value = true
    }

    /**
     * Tracks elapsed init time with the stored event count, for example message
     * {"eventsCount":12}.
     */
    suspend fun reportInitialized() {
        val properties = JsonObject()
        val eventStore = services.eventStore() as EventStoreImpl
        // Counting runs on the IO dispatcher so the event store is not read on the caller's
        // thread.
        val eventsCount = withContext((eventStore.services.dispatchers() as AppDispatchersImpl).io) {
            eventStore.count()
        }
        properties.addProperty("eventsCount", eventsCount)
        val propertiesStr = properties.toString()

        val initializedTracker = services.tracker()
        val initTimer = services.initTimer() as InitTimerImpl
        initializedTracker.track(
            "sk_initialized",
            value = initTimer.services.timeDiffer.getDiff(initTimer.start).inWholeMilliseconds.toInt(),
            message = propertiesStr
        )
    }

    private suspend fun initNative() {
        runCatching {
            RemoteConfigStore.load(
                (services.appConfig() as AppConfigImpl).appKey,
                services.appInfo.version.name
            )
            services.tracker().track(
                "sk_version_native",
                value = (services.sdkVersion() as SdkVersionImpl).code,
                message = (services.sdkVersion() as SdkVersionImpl).name
            )
            configDeferred?.complete(Unit)
        }.onFailure {
            configDeferred?.completeExceptionally(it)
            throw it
        }.getOrThrow()
    }

    internal suspend fun loadLocalData() {
        runCatching {
            (services.localizations() as LocalizationsImpl).loadLocal()
            localizationsDeferred?.complete(Unit)
        }.onFailure {
            localizationsDeferred?.completeExceptionally(it)
            throw it
        }.getOrThrow()
    }

    /**
     * Waits for initNative() to load the native config before fetching. If initNative() failed,
     * await() throws, and the failure is logged and tracked without stopping initialization.
     */
    private suspend fun loadRemoteConfig() {
        runCatching {
            configDeferred?.await()
            RemoteConfigStore.fetch()
            (services.remoteSettings() as RemoteSettingsImpl).refresh()
            val adsSettings = RemoteConfigStore.config.ads_settings
            (services.adsSettings() as AdsSettingsImpl).apply(adsSettings)
        }.onFailure {
            (services.logger() as LogSinkImpl).log("[Initializer][loadRemoteConfig]", it)
            services.tracker().track(
                "sk_exception",
                message = "[Initializer][loadRemoteConfig]",
                details = it.message
            )
            val crashlytics = services.crashlytics() as CrashlyticsImpl
            crashlytics.firebase.log("[Initializer][loadRemoteConfig]")
            crashlytics.firebase.recordException(it)
        }
    }

    private suspend fun loadRemoteLocalizations() {
        runCatching {
            localizationsDeferred?.await()
            (services.localizations() as LocalizationsImpl).loadRemote()
        }.onFailure {
            (services.logger() as LogSinkImpl).log("[Initializer][loadRemoteLocalizations]", it)
            services.tracker().track(
                "sk_exception",
                message = "[Initializer][loadRemoteLocalizations]",
                details = it.message
            )
            val crashlytics = services.crashlytics() as CrashlyticsImpl
            crashlytics.firebase.log("[Initializer][loadRemoteLocalizations]")
            crashlytics.firebase.recordException(it)
        }
    }
}
