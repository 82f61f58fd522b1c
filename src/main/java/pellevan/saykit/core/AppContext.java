package pellevan.saykit.core;

import android.content.Context;
import android.app.AlarmManager;
import android.content.SharedPreferences;

import androidx.room.Room;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.SupervisorKt;
import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import pellevan.saykit.feature.notification.db.NotificationDao;
import pellevan.saykit.feature.notification.db.NotificationDatabase;
import pellevan.saykit.feature.purchase.data.db.BillingDatabase;
import pellevan.saykit.feature.purchase.data.db.dao.FailedConfirmationDao;
import pellevan.saykit.feature.purchase.data.db.dao.PurchaseValidationDao;
import pellevan.shared.common.AppInfo;
import pellevan.shared.common.CurrentDateTime;
import pellevan.shared.common.TimeDiffer;
import pellevan.shared.platform.CurrentDuration;
import pellevan.shared.platform.SystemInfo;

/**
 * The SDK's one object graph, created once from the application Context by the facade. Each
 * service is created on first use and then handed out by its getter; the slices the classes take
 * it as are the interfaces it implements.
 */
public final class AppContext implements HttpClientProvider, InstallReferrerDependencies, LocalizationDependencies, PlayingTimeDependencies,
        ContextHolder, PlayerIdDependencies, CrashTrackerDependencies, AnrHost, LastDataStorageDependencies,
        ThermalDependencies, AppInstanceIdDependencies, LogSinkProvider, DeepLinkDependencies, ExternalBrowserDependencies, AlarmContext,
        NotificationComponent, OverlayHost, ConsentDependencies, MediationDependencies, AdContextProvider, AppComponents,
        AppServices, AnalyticsProvider, Services, BillingDatabaseProvider, ConfirmationStoreDependencies,
        ReconfirmationDependencies, AppComponent, InitializerDependencies, BannerDependencies, BannerLoaderDependencies, AdHost,
        AppComponentProvider,
        AdManagerComponent, CoreDependencies, AppDependencies, SystemInfoSource, TimeProvider, FullscreenStateDependencies {
    /** The name of the SDK's SharedPreferences file. */
    static final String PREFS_NAME = "saykit";

    private final Context context;
    public final Lazy<Context> lazyContext;

    private final Lazy<SharedPreferences> sharedPreferences =
            LazyKt.lazy(() -> getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
    private final Lazy<DefaultLogger> logger = LazyKt.lazy(DefaultLogger::new);
    private final Lazy<AppDispatchersImpl> dispatchers = LazyKt.lazy(AppDispatchersImpl::new);
    private final Lazy<CoroutineScope> scope =
            LazyKt.lazy(() -> CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null)));
    private final Lazy<CurrentDuration> currentDuration = LazyKt.lazy(CurrentDuration::new);
    private final Lazy<TimeDiffer> timeDiffer = LazyKt.lazy(() -> new TimeDiffer(getCurrentDuration()));
    private final Lazy<CurrentDateTime> currentDateTime = LazyKt.lazy(CurrentDateTime::new);
    private final Lazy<AppInfo> appInfo = LazyKt.lazy(() -> new AppInfo(getContext()));
    private final Lazy<SystemInfo> systemInfo = LazyKt.lazy(() -> new SystemInfo(getContext()));
    private final Lazy<SdkConfig> appConfig = LazyKt.lazy(() -> new SdkConfig(this));

    // Live updates
    private final Lazy<LiveUpdatesTimer> liveUpdatesTimer = LazyKt.lazy(() -> new LiveUpdatesTimer(this));
    private final Lazy<EventLoggerWrapper> eventLoggerWrapper = LazyKt.lazy(() -> new EventLoggerWrapper(this));
    private final Lazy<LiveUpdatesRepository> liveUpdatesRepository = LazyKt.lazy(() -> new LiveUpdatesRepository(this));

    // Notifications and UI
    private final Lazy<ActivityTrackerImpl> activityTracker = LazyKt.lazy(() -> new ActivityTrackerImpl(this));
    private final Lazy<DialogPresenter> dialogPresenter = LazyKt.lazy(() -> new DialogPresenter(this));
    private final Lazy<DialogHolder> dialogHolder = LazyKt.lazy(() -> new DialogHolder(this));
    private final Lazy<AppUpdateManagerImpl> appUpdateManager = LazyKt.lazy(() ->
            new AppUpdateManagerImpl(this, AppUpdateManagerFactory.create(getContext())));

    // Mediation, Amazon APS bids, the ad impression streams
    private final Lazy<MaxInitializer> maxInitializer = LazyKt.lazy(() -> new MaxInitializer(this));
    private final Lazy<AmazonAdManager> amazonAdManager = LazyKt.lazy(() -> new AmazonAdManager(this));
    private final Lazy<AmazonBidLoader> amazonBidLoader = LazyKt.lazy(AmazonBidLoader::new);
    private final Lazy<CountryCodeImpl> countryCode = LazyKt.lazy(CountryCodeImpl::new);
    private final Lazy<AdImpressionStreams> adImpressionStreams = LazyKt.lazy(AdImpressionStreams::new);
    // Banners and in-play ads
    private final Lazy<BannerAdManager> bannerAdManager = LazyKt.lazy(() -> new BannerAdManager(this));
    private final Lazy<AdBannerManager> adBannerManager = LazyKt.lazy(() -> new AdBannerManager(this));
    private final Lazy<BannerEventSource> bannerEvents = LazyKt.lazy(() -> new BannerEventSource(this));
    private final Lazy<AdBannerNoFillTracker> noFillTracker = LazyKt.lazy(() -> new AdBannerNoFillTracker(this));
    private final Lazy<ImpressionTimer> impressionTimer = LazyKt.lazy(() -> new ImpressionTimer(this));
    private final Lazy<BannerPresenter> bannerPresenter = LazyKt.lazy(() -> new BannerPresenter(this));
    private final Lazy<RemoteConfigProvider> settingsProvider = LazyKt.lazy(RemoteConfigProvider::new);
    private final Lazy<AdInPlayController> adInPlayController = LazyKt.lazy(() -> new AdInPlayController(this));
    private final Lazy<InPlayAdLoader> inPlayAdLoader = LazyKt.lazy(() -> new InPlayAdLoader(this));
    private final Lazy<DelegatingInPlayAdManager> inPlayAds = LazyKt.lazy(() -> new DelegatingInPlayAdManager(this));

    // Live updates of the ads, the fullscreen loaders and the show coordinator
    private final Lazy<LiveUpdatesManager> liveUpdatesManager = LazyKt.lazy(() -> new LiveUpdatesManager(this));
    private final Lazy<LiveUpdatesInteractor> liveUpdatesInteractor = LazyKt.lazy(() -> new LiveUpdatesInteractor(this));
    private final Lazy<LoaderConfig> loaderConfig = LazyKt.lazy(() -> new LoaderConfig(this));
    private final Lazy<AdInterstitialLoader> interstitialLoader = LazyKt.lazy(() -> new AdInterstitialLoader(this));
    private final Lazy<AdRewardedLoader> rewardedLoader = LazyKt.lazy(() -> new AdRewardedLoader(this));
    // The ad manager, which starts mediation and the ad units
    private final Lazy<AdManager> adManager = LazyKt.lazy(() -> new AdManager(this));
    private final Lazy<AdManagerFullscreen> fullscreenManager = LazyKt.lazy(() -> new AdManagerFullscreen(this));
    private final Lazy<InterstitialPresenter> interstitialPresenter = LazyKt.lazy(() -> new InterstitialPresenter(this));
    private final Lazy<InterstitialLostTracker> interstitialLostTracker = LazyKt.lazy(() -> new InterstitialLostTracker(this));
    /** Whether a fullscreen ad is on screen (FullscreenStateHolder's store; AdManagerFullscreen.showing). */
    public final Lazy<FullscreenStateStore> fullscreenStateStore = LazyKt.lazy(FullscreenStateStore::new);
    private final Lazy<FullscreenStateHolder> fullscreenState = LazyKt.lazy(() -> new FullscreenStateHolder(this));
    // The external loaders of the fullscreen waterfalls (post-bid, pre-bid)
    private final Lazy<InterstitialPostBiddingLoader> interstitialPostBidding = LazyKt.lazy(() -> new InterstitialPostBiddingLoader(this));
    private final Lazy<InterstitialPreBiddingLoader> interstitialPreBidding = LazyKt.lazy(() -> new InterstitialPreBiddingLoader(this));
    private final Lazy<RewardedPostBiddingLoader> rewardedPostBidding = LazyKt.lazy(() -> new RewardedPostBiddingLoader(this));
    private final Lazy<RewardedPreBiddingLoader> rewardedPreBidding = LazyKt.lazy(() -> new RewardedPreBiddingLoader(this));
    private final Lazy<InterstitialLiteAdLoader> interstitialLite = LazyKt.lazy(() -> new InterstitialLiteAdLoader(this));

    // The HTTP client, remote config, localization, live updates, install referrer.
    /** The host family the certificate pins apply to. */
    static final String PINNED_HOSTS = "**.pellevan.io";
    private volatile OkHttpClient httpClient;
    private final Lazy<NetworkClient> networkClient = LazyKt.lazy(() -> new NetworkClient(this));
    private final Lazy<FileLocator> fileLocator = LazyKt.lazy(() -> new FileLocator(getContext()));
    private final Lazy<AssetReaderImpl> assetReader = LazyKt.lazy(() -> new AssetReaderImpl(this));
    private final Lazy<LocaleInfo> languageConfig = LazyKt.lazy(() -> new LocaleInfo(java.util.Locale.getDefault()));
    private final Lazy<LocalizationManager> localizations = LazyKt.lazy(() -> new LocalizationManager(this));
    private final Lazy<LiveRequestsManager> liveRequests = LazyKt.lazy(() -> new LiveRequestsManager(this));
    private final Lazy<InstallReferrerManager> referrer = LazyKt.lazy(() -> new InstallReferrerManager(this));
    private final Lazy<ReferrerInstallFlow> installProvider = LazyKt.lazy(() -> new ReferrerInstallFlow(getContext()));

    // Notifications and UI
    private final Lazy<DeepLinkSettings> deepLinkSettings = LazyKt.lazy(() -> new DeepLinkSettings(getContext()));
    private final Lazy<DeepLinkHandler> deepLinkHandler = LazyKt.lazy(() -> new DeepLinkHandler(this));
    private final Lazy<ExternalBrowser> externalBrowser = LazyKt.lazy(() -> new ExternalBrowser(this));
    private final Lazy<NotificationLaunchImpl> notificationLaunch = LazyKt.lazy(() -> new NotificationLaunchImpl(this));
    private final Lazy<NotificationDatabase> notificationDatabase = LazyKt.lazy(() ->
            Room.databaseBuilder(getContext(), NotificationDatabase.class, "saykit_notifications.db").build());
    private final Lazy<NotificationStorage> notificationStorage = LazyKt.lazy(() -> new NotificationStorage(this, getCurrentDuration()));
    private final Lazy<NotificationAlarmScheduler> notificationController = LazyKt.lazy(() -> new NotificationAlarmScheduler(this));
    private final Lazy<NotificationPresenter> notificationPresenter = LazyKt.lazy(() -> new NotificationPresenter(getContext()));
    private final Lazy<LocalNotificationsImpl> localNotifications = LazyKt.lazy(() -> new LocalNotificationsImpl(this));
    private final Lazy<FullScreenOverlayController> overlayController = LazyKt.lazy(() -> new FullScreenOverlayController(this));
    public final Lazy<ConsentStoreImpl> consentStoreLazy = LazyKt.lazy(() -> new ConsentStoreImpl(getScope()));
    private final Lazy<ConsentStorage> consentStorage = LazyKt.lazy(() -> new ConsentStorage(this));
    private final Lazy<ConsentManagerImpl> consentManager = LazyKt.lazy(() -> new ConsentManagerImpl(this));
    private final Lazy<ConsentMediationImpl> consentMediation = LazyKt.lazy(() -> new ConsentMediationImpl(this));
    private final Lazy<GdprImpl> gdpr = LazyKt.lazy(() -> new GdprImpl(this));
    // The event API, its storage and sender, and what events carry.
    private volatile NotificationTokenProvider notificationTokenProvider = NotificationTokenProvider.Companion.getFIREBASE();
    public final Lazy<PreferenceStore> preferenceStore = LazyKt.lazy(() -> Prefs.INSTANCE);
    private final Lazy<EventTracker> eventTracker = LazyKt.lazy(() -> new EventTracker(this));
    private final Lazy<EventContextImpl> eventContext = LazyKt.lazy(() -> new EventContextImpl(this));
    private final Lazy<EventSenderImpl> eventUploader = LazyKt.lazy(() -> new EventSenderImpl(this));
    private final Lazy<AnalyticsStorage> analyticsStorage = LazyKt.lazy(() -> new AnalyticsStorage(this));
    private final Lazy<ErrorReporterImpl> crashReporter = LazyKt.lazy(ErrorReporterImpl::new);
    private final Lazy<CrashHandler> prefsStore = LazyKt.lazy(CrashHandler::new);
    private final Lazy<CrashTracker> crashTracker = LazyKt.lazy(() -> new CrashTracker(this));
    private final Lazy<AnrWatchdog> watchdog = LazyKt.lazy(AnrWatchdog::new);
    private final Lazy<AnrState> anrState = LazyKt.lazy(AnrState::new);
    private final Lazy<AnrTracker> anrTracker = LazyKt.lazy(() -> new AnrTracker(this));
    private final Lazy<AppState> appState = LazyKt.lazy(() -> new AppState(this));
    private final Lazy<LifecycleTracker> lifecycleTracker = LazyKt.lazy(() -> new LifecycleTracker(this));
    private final Lazy<LastDataStorage> lastDataStorage = LazyKt.lazy(() -> new LastDataStorage(this));
    private final Lazy<SessionTrackerImpl> sessionTracker = LazyKt.lazy(() -> new SessionTrackerImpl(this));
    public final Lazy<FacebookInitializerImpl> facebookInitializer = LazyKt.lazy(() -> new FacebookInitializerImpl(this));
    private final Lazy<FacebookEventLogger> facebookEvents = LazyKt.lazy(() -> new FacebookEventLogger(this));
    private final Lazy<ConfigHolderImpl> configHolder = LazyKt.lazy(ConfigHolderImpl::new);
    private final Lazy<AdjustService> adjustService = LazyKt.lazy(() -> new AdjustService(this));
    private final Lazy<PowerStateNotifier> powerState = LazyKt.lazy(() -> new PowerStateNotifier(getContext()));
    private final Lazy<ThermalSaveModeMonitor> powerMonitor = LazyKt.lazy(() -> new ThermalSaveModeMonitor(this));
    private final Lazy<VolumeState> volumeState = LazyKt.lazy(() -> new VolumeState(getContext()));
    private final Lazy<VolumeMonitor> volumeTracking = LazyKt.lazy(() -> new VolumeMonitor(this));
    private final Lazy<FirebaseAppInstanceIdSource> appInstanceIdSource = LazyKt.lazy(() -> new FirebaseAppInstanceIdSource(getContext()));
    private final Lazy<AppInstanceIdTracker> appInstanceIdTracker = LazyKt.lazy(() -> new AppInstanceIdTracker(this));
    private final Lazy<UserIdentityDelegate> userIdentity = LazyKt.lazy(() -> new UserIdentityDelegate(this));
    private final Lazy<DatabaseMigrator> databaseMigrator = LazyKt.lazy(() -> new DatabaseMigrator(this));
    private final Lazy<DeviceIds> deviceIds = LazyKt.lazy(() -> new DeviceIds(getSharedPreferences()));
    private final Lazy<DeviceInfo> deviceInfo = LazyKt.lazy(() -> new DeviceInfo(getSystemInfo()));
    private final Lazy<AdvertisingInfo> advertisingInfo = LazyKt.lazy(AdvertisingInfo::new);
    private final Lazy<EdidHolder> edidHolder = LazyKt.lazy(EdidHolder::new);
    private final Lazy<ConfigProviderImpl> saykitVersion = LazyKt.lazy(() -> new ConfigProviderImpl(appConfig()));
    private final Lazy<SequenceProviderImpl> sequenceProvider = LazyKt.lazy(SequenceProviderImpl::new);
    private final Lazy<SessionIdHolder> sessionIdHolder = LazyKt.lazy(SessionIdHolder::new);
    private final Lazy<AppSessionProviderImpl> appSessionProvider = LazyKt.lazy(AppSessionProviderImpl::new);
    private final Lazy<FirstStartState> firstStartState = LazyKt.lazy(() -> new FirstStartState(getSharedPreferences()));
    private final Lazy<PlayerStateImpl> playerState = LazyKt.lazy(PlayerStateImpl::new);
    private final Lazy<PlayingTimeTracker> playingTimeTracker = LazyKt.lazy(() -> new PlayingTimeTracker(this));
    private final Lazy<PlayerIdHolder> playerIdHolder = LazyKt.lazy(() -> new PlayerIdHolder(this));
    private final Lazy<EventParamsBuilder> session = LazyKt.lazy(() -> new EventParamsBuilder(this));
    private final Lazy<SystemInfoWrapper> systemInfoWrapper = LazyKt.lazy(() -> new SystemInfoWrapper(this));
    private final Lazy<GameContextSettings> gameContextSettings = LazyKt.lazy(() -> new GameContextSettings(getSharedPreferences()));
    private final Lazy<GameContextStore> gameContextStore = LazyKt.lazy(() -> new GameContextStore(this));
    // Chunk tracking
    private final Lazy<ChunkTracker> chunkTracker = LazyKt.lazy(() -> new ChunkTracker(this));
    private final Lazy<ChunkStateHolder> chunkState = LazyKt.lazy(() -> new ChunkStateHolder(this));
    private final Lazy<KeyValueStorageImpl> keyValueStorage = LazyKt.lazy(KeyValueStorageImpl::new);

    // The Play Billing connection and purchases
    private BillingClientFactory billingClientFactory = GoogleBillingApiKt.getPlayBillingClientFactory();
    private final Lazy<ContextProviderImpl> contextProvider = LazyKt.lazy(() ->
            new ContextProviderImpl(LazyKt.<CoroutineContext>lazy(() -> getDispatchers().getBackground())));
    private final Lazy<GoogleBillingApi> billingApi = LazyKt.lazy(() -> new GoogleBillingApi(this, billingClientFactory));
    private final Lazy<BillingImpl> billing = LazyKt.lazy(() -> new BillingImpl(this));
    private final Lazy<BillingDatabase> billingDatabase = LazyKt.lazy(() ->
            Room.databaseBuilder(getContext(), BillingDatabase.class, "saykit_billing.db")
                    .addMigrations(BillingDatabase.Companion.getMIGRATIONS()).build());
    private final Lazy<BillingDatabaseAccessor> billingAccessor = LazyKt.lazy(() -> new BillingDatabaseAccessor(this));
    private final Lazy<GoogleBillingStorage> googleBillingStorage = LazyKt.lazy(() -> new GoogleBillingStorage(this));
    private final Lazy<PurchaseValidator> purchaseValidator = LazyKt.lazy(() -> new PurchaseValidator(this));
    private final Lazy<BillingReconfirmationHelper> reconfirmationHelper = LazyKt.lazy(() -> new BillingReconfirmationHelper(this));
    private final Lazy<SayPayApi> sayPayApi = LazyKt.lazy(() -> new SayPayApi(this));
    private final Lazy<SayPayManager> sayPay = LazyKt.lazy(() -> new SayPayManager(this));
    private final Lazy<SayPayStorage> sayPayStorage = LazyKt.lazy(() -> new SayPayStorage(this));
    private final Lazy<DeepLinkController> deepLinkController = LazyKt.lazy(() -> new DeepLinkController(this));
    private final Lazy<WebShopService> shopService = LazyKt.lazy(() -> new WebShopService(this));

    // The catalogue and the offerwall
    private final Lazy<SayCatalogueManager> sayCatalogueManager = LazyKt.lazy(() -> new SayCatalogueManager(this));
    private final Lazy<CatalogueUrlBuilder> catalogueUrlBuilder = LazyKt.lazy(() -> new CatalogueUrlBuilder(this));
    private final Lazy<MemoryInfoProvider> memoryInfoProvider = LazyKt.lazy(() -> new MemoryInfoProvider(getSystemInfo()));
    private final Lazy<InstallTimeTracker> installTimeTracker = LazyKt.lazy(() -> new InstallTimeTracker(this));
    private final Lazy<OfferwallManagerImpl> offerwallManager = LazyKt.lazy(() -> new OfferwallManagerImpl(this));
    private final Lazy<OfferwallCloseHandlerImpl> offerwallCloseHandler = LazyKt.lazy(() -> new OfferwallCloseHandlerImpl(this));
    private final Lazy<OfferwallRewardRepository> offerwallRewards = LazyKt.lazy(() -> new OfferwallRewardRepository(this));

    // The Initializer and the services only the start calls
    private final Lazy<Initializer> initializer = LazyKt.lazy(() -> new Initializer(this));
    private final Lazy<FacebookInitializer> facebookInit = LazyKt.lazy(() -> new FacebookInitializer(getInitializer()));
    private final InitTimerImpl initTimer;
    private final Lazy<WebViewInfoImpl> webViewInfo = LazyKt.lazy(() -> new WebViewInfoImpl(this));
    private final Lazy<LanguageReporterImpl> languageReporter = LazyKt.lazy(() -> new LanguageReporterImpl(this));
    private final Lazy<LocaleProviderImpl> localeProvider = LazyKt.lazy(LocaleProviderImpl::new);
    private final Lazy<StorageImpl> storage = LazyKt.lazy(() -> new StorageImpl(this));
    private final Lazy<PlayStoreCheckerImpl> playStore = LazyKt.lazy(() -> new PlayStoreCheckerImpl(this));
    private final Lazy<InstallSourceImpl> installSource = LazyKt.lazy(() -> new InstallSourceImpl(this));
    private final Lazy<AdvertisingIdLoader> advertisingId = LazyKt.lazy(() -> new AdvertisingIdLoader(this));
    private final Lazy<pellevan.saypromo.SayPromo> sayPromo = LazyKt.lazy(pellevan.saypromo.SayPromo::new);

    public AppContext(Context context) {
        this.context = context.getApplicationContext();
        this.lazyContext = LazyKt.lazyOf(this.context);
        this.initTimer = new InitTimerImpl(this);
    }

    public Context getContext() {
        return context;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences.getValue();
    }

    public DefaultLogger getLogger() {
        return logger.getValue();
    }

    public AppDispatchersImpl dispatchers() {
        return dispatchers.getValue();
    }

    public CoroutineScope getScope() {
        return scope.getValue();
    }

    public CurrentDuration getCurrentDuration() {
        return currentDuration.getValue();
    }

    public TimeDiffer getTimeDiffer() {
        return timeDiffer.getValue();
    }

    public CurrentDateTime getCurrentDateTime() {
        return currentDateTime.getValue();
    }

    public AppInfo getAppInfo() {
        return appInfo.getValue();
    }

    public SystemInfo getSystemInfo() {
        return systemInfo.getValue();
    }

    public SdkConfig appConfig() {
        return appConfig.getValue();
    }

    // Notifications and UI

    /** The one tracker of the current Activity, under each name the code gives it. */
    public ActivityTrackerImpl activityTracker() {
        return activityTracker.getValue();
    }

    public ActivityTrackerImpl activityFetcher() {
        return activityTracker.getValue();
    }

    public ActivityTrackerImpl getActivityFetcher() {
        return activityTracker.getValue();
    }

    public ActivityTrackerImpl getActivityProvider() {
        return activityTracker.getValue();
    }

    public DialogPresenter dialogPresenter() {
        return dialogPresenter.getValue();
    }

    /** The progress dialog's holder. */
    public DialogHolder dialogHolder() {
        return dialogHolder.getValue();
    }

    // Analytics

    /** The one event API: every track lands here (EventLogger, EventSender and Analytics are it). */
    public EventTracker getEventTracker() {
        return eventTracker.getValue();
    }

    public EventTracker getEventLogger() {
        return getEventTracker();
    }

    public EventTracker getEventSender() {
        return getEventTracker();
    }

    public EventTracker getTracker() {
        return getEventTracker();
    }

    @Override
    public EventTracker analytics() {
        return getEventTracker();
    }

    public EventContextImpl getEventContext() {
        return eventContext.getValue();
    }

    /** Stores the events and uploads them in batches. */
    public EventSenderImpl getEventUploader() {
        return eventUploader.getValue();
    }

    public AnalyticsStorage getAnalyticsStorage() {
        return analyticsStorage.getValue();
    }

    /** The one crash reporter (Firebase Crashlytics). */
    public ErrorReporterImpl getCrashReporter() {
        return crashReporter.getValue();
    }

    @Override
    public ErrorReporterImpl getErrorReporter() {
        return getCrashReporter();
    }

    @Override
    public CrashHandler getPrefsStore() {
        return prefsStore.getValue();
    }

    /** Keeps crashes before activation and sends them as `crash` events after. */
    public CrashTracker getCrashTracker() {
        return crashTracker.getValue();
    }

    @Override
    public SessionIdHolder getSessionIdSource() {
        return getSessionIdHolder();
    }

    @Override
    public EventTracker getAnalytics() {
        return getEventTracker();
    }

    @Override
    public AnrWatchdog getWatchdog() {
        return watchdog.getValue();
    }

    @Override
    public AnrState getAnrState() {
        return anrState.getValue();
    }

    /** The ANR watchdog's owner; the initializer starts it as the remote config says. */
    public AnrTracker getAnrMonitor() {
        return anrTracker.getValue();
    }

    /** Whether the app is in the foreground. */
    @Override
    public AppState getLifecycle() {
        return appState.getValue();
    }

    public AppState appLifecycle() {
        return getLifecycle();
    }

    public LifecycleTracker getLifecycleTracker() {
        return lifecycleTracker.getValue();
    }

    /** The last session's ids and time, and the app start times. */
    public LastDataStorage getLastDataStorage() {
        return lastDataStorage.getValue();
    }

    public LastDataStorage appStartStore() {
        return getLastDataStorage();
    }

    /** Sends sk_app_exit for the previous session at start. */
    public SessionTrackerImpl sessionTracker() {
        return sessionTracker.getValue();
    }

    @Override
    public SharedPreferences getPreferences() {
        return getSharedPreferences();
    }

    /** App events sent through the Facebook SDK (which it initializes). */
    public FacebookEventLogger facebookEvents() {
        return facebookEvents.getValue();
    }

    /** The SayKitConfig the game set at init. */
    public ConfigHolderImpl getConfigHolder() {
        return configHolder.getValue();
    }

    public AdjustService getAdjustService() {
        return adjustService.getValue();
    }

    /** Runs the attribution (Adjust, when the asset selects it). */
    public AttributionManager getAttribution() {
        return AttributionManager.INSTANCE;
    }

    @Override
    public PowerStateNotifier getPowerState() {
        return powerState.getValue();
    }

    /** Tracks thermal and power-save changes once started. */
    public ThermalSaveModeMonitor powerMonitor() {
        return powerMonitor.getValue();
    }

    public VolumeState getVolumeState() {
        return volumeState.getValue();
    }

    /** Tracks mute and unmute of the media volume once started. */
    public VolumeMonitor volumeTracking() {
        return volumeTracking.getValue();
    }

    @Override
    public FirebaseAppInstanceIdSource getAppInstanceIdSource() {
        return appInstanceIdSource.getValue();
    }

    /** Tracks the Firebase app instance id (firebase_client_id) once subscribed. */
    public AppInstanceIdTracker appInstanceIdTracker() {
        return appInstanceIdTracker.getValue();
    }

    @Override
    public DeviceIds getDeviceIdsProvider() {
        return getDeviceIdProvider();
    }

    @Override
    public PlayerIdHolder getPlayerIdHolder() {
        return getPlayerIdProvider();
    }

    @Override
    public AnalyticsReporterImpl getAnalyticsReporter() {
        return ServiceLocator.INSTANCE.getAnalyticsService().getValue();
    }

    /** Gives Firebase Analytics and Crashlytics the player id (or the device id) as the user id. */
    public UserIdentityDelegate getUserIdentity() {
        return userIdentity.getValue();
    }

    public DatabaseMigrator getDatabaseMigrator() {
        return databaseMigrator.getValue();
    }

    /** The current remote config. */
    public RemoteConfig getRemoteConfig() {
        return RemoteConfigManager.config;
    }

    /** The remote config's runtime settings (the analytics batch settings among them). */
    public RuntimeConfig getRemoteRuntime() {
        return RemoteConfigManager.config.getRuntime();
    }

    // Chunk tracking
    /** Tracks the game's chunks (chunk_started, chunk_completed, chunk_failed). */
    public ChunkTracker getChunkTracker() {
        return chunkTracker.getValue();
    }

    @Override
    public ChunkStateHolder getChunkStateProvider() {
        return chunkState.getValue();
    }

    /** The current chunk's prefs. */
    public KeyValueStorageImpl getKeyValueStorage() {
        return keyValueStorage.getValue();
    }

    public PlayingTimeTracker getPlayTimeCounter() {
        return getPlaytimeProvider();
    }

    @Override
    public InterstitialLostTracker getLostTracker() {
        return getInterstitialLostTracker();
    }

    @Override
    public CurrentDuration getClock() {
        return getCurrentDuration();
    }

    @Override
    public JsonUtils getPlatformInfo() {
        return JsonUtils.INSTANCE;
    }

    // The HTTP client, remote config, localization, live requests and install referrer

    /** The one OkHttpClient every call derives its own from (with newBuilder, which keeps its interceptors). */
    @Override
    public OkHttpClient getHttpClient() {
        if (httpClient == null) {
            synchronized (this) {
                if (httpClient == null) {
                    httpClient = new OkHttpClient.Builder()
                            .certificatePinner(new CertificatePinner.Builder().add(PINNED_HOSTS, CertificatePins.PINS).build())
                            .build();
                }
            }
        }
        return httpClient;
    }

    /** Hands the container the client to use instead, e.g. one that reaches a local server. */
    public void setHttpClient(OkHttpClient client) {
        httpClient = client;
    }

    public NetworkClient getNetworkClient() {
        return networkClient.getValue();
    }

    public AppDispatchersImpl getDispatchers() {
        return dispatchers();
    }

    public FileLocator getFileLocator() {
        return fileLocator.getValue();
    }

    public AssetReaderImpl getAssetReader() {
        return assetReader.getValue();
    }

    /** The languages localization looks in. */
    public Lazy<LocaleInfo> getLanguageConfig() {
        return languageConfig;
    }

    /** The game's texts per language. */
    public LocalizationManager getLocalizations() {
        return localizations.getValue();
    }

    /** The live request manager: the game's requests to the live server. */
    public LiveRequestsManager getLiveRequests() {
        return liveRequests.getValue();
    }

    /** The install referrer, looked up once per install. */
    public InstallReferrerManager getReferrer() {
        return referrer.getValue();
    }

    public ReferrerInstallFlow getInstallProvider() {
        return installProvider.getValue();
    }

    /** When the app was installed, in whole seconds since the epoch. */
    public long getInstallTimeSeconds() {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).firstInstallTime / 1000;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public CoroutineScope getCoroutineScope() {
        return getScope();
    }

    @Override
    public DefaultLogger logger() {
        return getLogger();
    }

    public AppUpdateManagerImpl appUpdateManager() {
        return appUpdateManager.getValue();
    }

    @Override
    public PreferenceStore getPreferenceStore() {
        return preferenceStore.getValue();
    }

    @Override
    public FirstStartState getFirstStartSource() {
        return firstStartState.getValue();
    }

    public DeviceIds getDeviceIdProvider() {
        return deviceIds.getValue();
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo.getValue();
    }

    public AdvertisingInfo getAdvertisingIdProvider() {
        return advertisingInfo.getValue();
    }

    public EdidHolder getEdidProvider() {
        return edidHolder.getValue();
    }

    public ConfigProviderImpl getSaykitVersion() {
        return saykitVersion.getValue();
    }

    public SequenceProviderImpl getSequenceProvider() {
        return sequenceProvider.getValue();
    }

    public SessionIdHolder getSessionIdHolder() {
        return sessionIdHolder.getValue();
    }

    public AppSessionProviderImpl getAppSessionProvider() {
        return appSessionProvider.getValue();
    }

    public PlayerStateImpl getPlayerState() {
        return playerState.getValue();
    }

    public PlayingTimeTracker getPlaytimeProvider() {
        return playingTimeTracker.getValue();
    }

    // The common params of a request (EventParamsBuilder) and the services it reads them from
    public EventParamsBuilder getSession() {
        return session.getValue();
    }

    public SystemInfoWrapper getSystemInfoProvider() {
        return systemInfoWrapper.getValue();
    }

    public InstallReferrerManager getInstallReferrerProvider() {
        return getReferrer();
    }

    public AdvertisingInfo getAdvertisingInfoProvider() {
        return getAdvertisingIdProvider();
    }

    /** The one config provider: the remote config (TimeProvider) and the SDK version (EventParamsBuilder). */
    @Override
    public ConfigProviderImpl getConfigProvider() {
        return getSaykitVersion();
    }

    public PlayingTimeTracker getPlayTimeSource() {
        return getPlaytimeProvider();
    }

    public DeviceInfo getDeviceInfoProvider() {
        return getDeviceInfo();
    }

    public LocaleInfo getLocaleInfoProvider() {
        return languageConfig.getValue();
    }

    public PlayerIdHolder getPlayerIdProvider() {
        return playerIdHolder.getValue();
    }

    @Override
    public PlayerDataStore playerDataStorage() {
        return PlayerDataStore.INSTANCE;
    }

    public GameContextStore getGameContextProvider() {
        return gameContextStore.getValue();
    }

    @Override
    public GameContextSettings getGameContextSettings() {
        return gameContextSettings.getValue();
    }

    public UnusedBase unusedBase() {
        return new UnusedBase();
    }

    public DeepLinkHandler deepLinkHandler() {
        return deepLinkHandler.getValue();
    }

    @Override
    public DeepLinkSettings getSettings() {
        return deepLinkSettings.getValue();
    }

    @Override
    public CoroutineScope getJobScope() {
        return getScope();
    }

    public ExternalBrowser externalBrowser() {
        return externalBrowser.getValue();
    }

    /** Whether the game was launched from a push notification. */
    public NotificationLaunchImpl notificationLaunch() {
        return notificationLaunch.getValue();
    }

    /** The local notifications: added, removed, shown when due and scheduled with an alarm. */
    public LocalNotificationsImpl localNotifications() {
        return localNotifications.getValue();
    }

    public NotificationStorage getNotificationStorage() {
        return notificationStorage.getValue();
    }

    public NotificationStorage notificationStorage() {
        return notificationStorage.getValue();
    }

    @Override
    public NotificationDao getNotificationDao() {
        return notificationDatabase.getValue().notificationDao();
    }

    /** The alarm that wakes the notification sync. */
    public NotificationAlarmScheduler notificationController() {
        return notificationController.getValue();
    }

    public NotificationPresenter getNotificationPresenter() {
        return notificationPresenter.getValue();
    }

    @Override
    public AppDispatchersImpl getNotificationConfig() {
        return dispatchers();
    }

    @Override
    public AlarmManager getAlarmManager() {
        return (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
    }

    public AppState getAppLifecycle() {
        return appLifecycle();
    }

    public com.google.gson.Gson getGson() {
        return JsonUtils.gson;
    }

    public NotificationTokenProvider getNotificationTokenProvider() {
        return notificationTokenProvider;
    }

    /** Hands the container the source of the push token. */
    public void setNotificationTokenProvider(NotificationTokenProvider provider) {
        notificationTokenProvider = provider;
    }

    /** The full-screen overlay over an ad chain. */
    public FullScreenOverlayController overlayController() {
        return overlayController.getValue();
    }

    @Override
    public ConsentStoreImpl getConsentStore() {
        return consentStoreLazy.getValue();
    }

    /** The own consent: whether it is given and when. */
    public ConsentStorage consentStorage() {
        return consentStorage.getValue();
    }

    public ConsentManagerImpl consentManager() {
        return consentManager.getValue();
    }

    /** AppLovin's consent flag. */
    public ConsentMediationImpl consentMediation() {
        return consentMediation.getValue();
    }

    /** The start's GDPR step. */
    public GdprImpl gdpr() {
        return gdpr.getValue();
    }

    // Mediation

    /** MAX initialization and the ad unit ids (the mediation configurator under its other names). */
    public MaxInitializer getMaxInitializer() {
        return maxInitializer.getValue();
    }


    @Override
    public CountryCodeImpl getCountryCode() {
        return countryCode.getValue();
    }

    /** Amazon APS bids. */
    @Override
    public AmazonAdManager getAdsService() {
        return amazonAdManager.getValue();
    }

    @Override
    public AmazonBidLoader getLoader() {
        return amazonBidLoader.getValue();
    }

    /** The impression streams whose waterfalls mediation reports. */
    @Override
    public AdImpressionStreams getAdImpressions() {
        return adImpressionStreams.getValue();
    }

    /** The interstitial waterfall loader. */
    @Override
    public AdInterstitialLoader getInterstitialLoader() {
        return interstitialLoader.getValue();
    }

    /** The rewarded waterfall loader. */
    @Override
    public AdRewardedLoader getSessionManager() {
        return rewardedLoader.getValue();
    }

    // Banners and in-play ads

    /** The banner controller: impressions, show and the events to the game (BannerController). */
    public BannerAdManager bannerController() {
        return bannerAdManager.getValue();
    }

    /** The banner view at the bottom of the current activity. */
    public AdBannerManager getAdBannerManager() {
        return adBannerManager.getValue();
    }

    /** Starts the banner loaders. */
    @Override
    public BannerPresenter getBannerPresenter() {
        return bannerPresenter.getValue();
    }

    /** The banner events the banner controller handles. */
    @Override
    public BannerEventSource getBannerComponent() {
        return bannerEvents.getValue();
    }

    /** Whether a banner filled (the no-fill state and the banner readiness). */
    @Override
    public AdBannerNoFillTracker getNoFillTracker() {
        return noFillTracker.getValue();
    }

    @Override
    public AdBannerNoFillTracker noFillTracker() {
        return getNoFillTracker();
    }

    @Override
    public AdBannerNoFillTracker getNoFillState() {
        return getNoFillTracker();
    }

    @Override
    public AdBannerNoFillTracker getBannerReadiness() {
        return getNoFillTracker();
    }

    @Override
    public ImpressionTimer getImpressionTimer() {
        return impressionTimer.getValue();
    }

    /** The premium (no-ads) state: BillingImpl's. */
    @Override
    public BillingImpl getPremiumState() {
        return billing();
    }

    /** Where a banner impression goes on to the live updates (`imp_bnr`). */
    @Override
    public LiveUpdatesManager getLiveUpdates() {
        return getLiveUpdatesManager();
    }

    /** The banner floors of the live updates. */
    public BannerFloorSource getWaterfall() {
        return getLiveUpdatesManager().getFloorSource();
    }

    @Override
    public AppContext getJsonProvider() {
        return this;
    }

    @Override
    public CoroutineScope coroutineScope() {
        return getScope();
    }

    @Override
    public RemoteConfigProvider getSettingsProvider() {
        return settingsProvider.getValue();
    }

    /** The in-play ads: placement, the cached native ads and their display. */
    public AdInPlayController getAdInPlayController() {
        return adInPlayController.getValue();
    }

    @Override
    public AdInPlayController getAdBridge() {
        return getAdInPlayController();
    }

    public InPlayAdLoader getInPlayAdLoader() {
        return inPlayAdLoader.getValue();
    }

    /** Logs the in-play events. */
    public DelegatingInPlayAdManager getInPlayAds() {
        return inPlayAds.getValue();
    }

    // Live updates
    public LiveUpdatesTimer getTimer() {
        return liveUpdatesTimer.getValue();
    }

    public LiveUpdatesRepository getLiveUpdatesRepository() {
        return liveUpdatesRepository.getValue();
    }

    public Lazy<FileLocator> getFilesDirProvider() {
        return fileLocator;
    }

    public FacebookEventLogger getFacebookTracker() {
        return facebookEvents();
    }

    public EventLoggerWrapper getEventLoggerWrapper() {
        return eventLoggerWrapper.getValue();
    }

    // Billing
    /** The Play Billing client's maker; a test sets its own before the first billing call. */
    public void setBillingClientFactory(BillingClientFactory factory) {
        billingClientFactory = factory;
    }

    /** The coroutine context the billing connection is made in and the live-updates timer ticks on. */
    public ContextProviderImpl getContextProvider() {
        return contextProvider.getValue();
    }

    public GoogleBillingApi getBillingApi() {
        return billingApi.getValue();
    }

    /** Purchases: the billing start (`billing()`), restore (`purchases()`) and the premium state. */
    public BillingImpl billing() {
        return billing.getValue();
    }

    public BillingImpl purchases() {
        return billing.getValue();
    }

    public BillingImpl getPurchaseState() {
        return billing.getValue();
    }

    public BillingDatabase getBillingDatabase() {
        return billingDatabase.getValue();
    }

    // The ads' live updates, the fullscreen loaders and the show coordinator

    /** The live updates of the ads: pings of ad loads and impressions, and what their replies set. */
    public LiveUpdatesManager getLiveUpdatesManager() {
        return liveUpdatesManager.getValue();
    }

    /** LiveUpdatesManager under the names the ad code gives it. */
    public LiveUpdatesManager getAdRepository() {
        return getLiveUpdatesManager();
    }

    /** Sends the pings and turns their replies into events. */
    public LiveUpdatesInteractor getInteractor() {
        return liveUpdatesInteractor.getValue();
    }

    /** The waterfall loaders, floors and payloads live updates set. */
    public LoaderConfig getLoaderConfig() {
        return loaderConfig.getValue();
    }

    /** LiveUpdatesManager as the start hands it the config's ad settings (AdsSettingsImpl.apply). */
    public LiveUpdatesManager adsSettings() {
        return getLiveUpdatesManager();
    }

    /** The fullscreen coordinator: the waterfalls' start, and the shows. */
    public AdManagerFullscreen getFullscreenManager() {
        return fullscreenManager.getValue();
    }

    /** The interstitial post-bid loader: an ad above the waterfall ad's price. */
    public InterstitialPostBiddingLoader getInterstitialPostBidding() {
        return interstitialPostBidding.getValue();
    }

    /** The interstitial pre-bid loader. */
    public InterstitialPreBiddingLoader getInterstitialPreBidding() {
        return interstitialPreBidding.getValue();
    }

    /** The interstitial lite loader: one more ad when the waterfall's comes from a lite network. */
    public InterstitialLiteAdLoader getInterstitialLite() {
        return interstitialLite.getValue();
    }

    /** The rewarded post-bid loader. */
    public RewardedPostBiddingLoader getRewardedPostBidding() {
        return rewardedPostBidding.getValue();
    }

    /** The rewarded pre-bid loader. */
    public RewardedPreBiddingLoader getRewardedPreBidding() {
        return rewardedPreBidding.getValue();
    }

    /** Runs an interstitial show (a chain of ads, with the overlay, when there are several). */
    public InterstitialPresenter getInterstitialPresenter() {
        return interstitialPresenter.getValue();
    }

    /** Reports interstitials that could have shown but did not (a chunk start triggers it). */
    public InterstitialLostTracker getInterstitialLostTracker() {
        return interstitialLostTracker.getValue();
    }

    @Override
    public AppState getStatusSource() {
        return appLifecycle();
    }

    @Override
    public FullscreenStateStore getFullscreenStateStore() {
        return fullscreenStateStore.getValue();
    }

    public FullscreenStateHolder getFullscreenState() {
        return fullscreenState.getValue();
    }

    @Override
    public LiveUpdatesRepository liveUpdatesRepository() {
        return getLiveUpdatesRepository();
    }

    @Override
    public EventTracker eventLogger() {
        return getEventTracker();
    }

    // The start

    /** Starts the SDK: initialize() and initializeWithConfig(...), in either order. */
    public Initializer getInitializer() {
        return initializer.getValue();
    }

    @Override
    public FacebookInitializerImpl getFacebook() {
        return facebookInitializer.getValue();
    }

    @Override
    public FacebookInitializer facebookInit() {
        return facebookInit.getValue();
    }

    @Override
    public EventTracker tracker() {
        return getEventTracker();
    }

    @Override
    public AppContext environment() {
        return this;
    }

    @Override
    public EventLoggerWrapper eventTracker() {
        return getEventLoggerWrapper();
    }

    /** The current Activity's tracker, as the purchase flow names it. */
    public ActivityTrackerImpl getActivityTracker() {
        return activityTracker.getValue();
    }

    @Override
    public BillingDatabaseAccessor getBillingAccessor() {
        return billingAccessor.getValue();
    }

    /** The failed purchase confirmations (t1). */
    @Override
    public FailedConfirmationDao getFailedConfirmationDao() {
        return getBillingDatabase().failedConfirmationDao();
    }

    /** The cached purchase validations (t2). */
    public PurchaseValidationDao getPurchaseValidationDao() {
        return getBillingDatabase().purchaseValidationDao();
    }

    /** The failed-confirmation storage. */
    public GoogleBillingStorage getGoogleBillingStorage() {
        return googleBillingStorage.getValue();
    }

    /** Validates purchases with the SDK's backend. */
    public PurchaseValidator getPurchaseValidator() {
        return purchaseValidator.getValue();
    }

    /** Schedules the retries of failed confirmations with their back-off. */
    public BillingReconfirmationHelper getReconfirmationHelper() {
        return reconfirmationHelper.getValue();
    }

    // The catalogue and the offerwall

    /** The catalogue: its page address, its screen and the offer tracking. */
    public SayCatalogueManager sayCatalogueManager() {
        return sayCatalogueManager.getValue();
    }

    @Override
    public CatalogueUrlBuilder getCatalogueUrlBuilder() {
        return catalogueUrlBuilder.getValue();
    }

    public SdkConfig getAppKeyProvider() {
        return appConfig();
    }

    public SdkConfig getSayKitVersionProvider() {
        return appConfig();
    }

    public DeviceInfo getDeviceNameProvider() {
        return getDeviceInfo();
    }

    public MemoryInfoProvider getMemoryInfoProvider() {
        return memoryInfoProvider.getValue();
    }

    public pellevan.shared.common.DateTimeFormatter getDateTimeFormatter() {
        return new pellevan.shared.common.DateTimeFormatter();
    }

    public InstallTimeTracker getInstallTimeTracker() {
        return installTimeTracker.getValue();
    }

    public LocaleProviderImpl getLocaleProvider() {
        return new LocaleProviderImpl();
    }

    /** The offerwall screen's opener, which keeps the game's callback for its close. */
    public OfferwallManagerImpl offerwallManager() {
        return offerwallManager.getValue();
    }

    public OfferwallCloseHandlerImpl offerwallCloseHandler() {
        return offerwallCloseHandler.getValue();
    }

    /** The rewards the offerwall's server reports. */
    public OfferwallRewardRepository offerwallRewards() {
        return offerwallRewards.getValue();
    }

    public AppLauncherImpl appLauncher() {
        return new AppLauncherImpl(getContext());
    }

    public ExternalBrowser urlOpener() {
        return externalBrowser();
    }

    @Override
    public DeviceIds getDeviceIds() {
        return getDeviceIdProvider();
    }

    @Override
    public SdkConfig getAppConfig() {
        return appConfig();
    }

    @Override
    public AdvertisingInfo getAdvertisingInfo() {
        return getAdvertisingIdProvider();
    }

    @Override
    public AppDispatchersImpl getDispatcherProvider() {
        return dispatchers();
    }

    public CrashTracker crashTracker() {
        return getCrashTracker();
    }

    @Override
    public ErrorReporterImpl errorReporter() {
        return getCrashReporter();
    }

    @Override
    public ErrorReporterImpl crashlytics() {
        return getCrashReporter();
    }

    @Override
    public DeviceIds device() {
        return getDeviceIdProvider();
    }

    @Override
    public SdkConfig sdkVersion() {
        return appConfig();
    }

    @Override
    public AttributionManager attribution() {
        return getAttribution();
    }

    @Override
    public MediationRewardedLoader sessionManager() {
        return getSessionManager();
    }

    /** When the start began: the container's creation. */
    @Override
    public InitTimerImpl initTimer() {
        return initTimer;
    }

    @Override
    public ConfigHolderImpl configHolder() {
        return getConfigHolder();
    }

    @Override
    public LocalizationManager localizations() {
        return getLocalizations();
    }

    @Override
    public WebViewInfoImpl webViewInfo() {
        return webViewInfo.getValue();
    }

    @Override
    public AdvertisingIdLoader advertisingId() {
        return advertisingId.getValue();
    }

    @Override
    public LanguageReporterImpl languageReporter() {
        return languageReporter.getValue();
    }

    public LocaleProviderImpl localeProvider() {
        return localeProvider.getValue();
    }

    /** Launch facts: first start time, first launch, launch count, language. */
    @Override
    public StorageImpl storage() {
        return storage.getValue();
    }

    @Override
    public PlayStoreCheckerImpl playStore() {
        return playStore.getValue();
    }

    public InstallSourceImpl installSource() {
        return installSource.getValue();
    }

    @Override
    public NoOpStartStep earlyInit() {
        return NoOpStartStep.INSTANCE;
    }

    @Override
    public NoOpStartStep startupHook() {
        return NoOpStartStep.INSTANCE;
    }

    @Override
    public NoOpStartStep appUsage() {
        return NoOpStartStep.INSTANCE;
    }

    @Override
    public NoOpStartStep deviceReport() {
        return NoOpStartStep.INSTANCE;
    }

    @Override
    public NoOpStartStep initFinisher() {
        return NoOpStartStep.INSTANCE;
    }

    @Override
    public AnalyticsStorage eventMinimizer() {
        return getAnalyticsStorage();
    }

    @Override
    public AnalyticsStorage eventStore() {
        return getAnalyticsStorage();
    }

    @Override
    public AdManager mediation() {
        return getAdManager();
    }

    @Override
    public NoOpStartStep adNetworks() {
        return NoOpStartStep.INSTANCE;
    }

    @Override
    public InstallReferrerManager referrer() {
        return getReferrer();
    }

    @Override
    public RemoteConfigManager remoteConfig() {
        return RemoteConfigManager.INSTANCE;
    }

    @Override
    public pellevan.saypromo.SayPromo sayPromo() {
        return sayPromo.getValue();
    }

    @Override
    public NoOpStartStep remoteSettings() {
        return NoOpStartStep.INSTANCE;
    }

    /** The container's scope as a call, as the start reads it. */
    public CoroutineScope scope() {
        return getScope();
    }

    /** The container's scope on the IO dispatcher. */
    public CoroutineScope ioScope() {
        return CoroutineScopeKt.plus(getScope(), dispatchers().getIo());
    }

    /** SayPay: the supported-products check and the web shop. */
    public SayPayManager getSayPay() {
        return sayPay.getValue();
    }

    public SayPayApi getSayPayApi() {
        return sayPayApi.getValue();
    }

    /** The SayPay purchases (t4). */
    public SayPayStorage getSayPayStorage() {
        return sayPayStorage.getValue();
    }

    /** Keeps the deep link the web shop waits for. */
    public DeepLinkController getDeepLinkController() {
        return deepLinkController.getValue();
    }

    public WebShopService getShopService() {
        return shopService.getValue();
    }

    // The container's services under the names the SayPay request reads them by
    public DefaultLogger getLogSink() {
        return getLogger();
    }

    public SdkConfig getSdkInfo() {
        return appConfig();
    }

    public AppDispatchersImpl getCoroutineDispatcherProvider() {
        return dispatchers();
    }

    // The ad manager and the ad parts under the names it reads them by

    /** Starts mediation and the ad units; the facade's ad calls check it first. */
    public AdManager getAdManager() {
        return adManager.getValue();
    }

    @Override
    public NetworkClient getNetwork() {
        return getNetworkClient();
    }

    @Override
    public BannerAdManager getBannerAdManager() {
        return bannerController();
    }

    @Override
    public AnrState getActivityState() {
        return getAnrState();
    }

    @Override
    public AdManagerFullscreen getFullscreenAds() {
        return getFullscreenManager();
    }
}
