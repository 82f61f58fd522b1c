package pellevan.saykit.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.SupervisorKt;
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
public final class AppContext {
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

    // Notifications and UI (notif_ui)
    private final Lazy<ActivityTrackerImpl> activityTracker = LazyKt.lazy(() -> new ActivityTrackerImpl(getContext()));
    private final Lazy<DialogPresenter> dialogPresenter = LazyKt.lazy(() -> new DialogPresenter(this));
    private final Lazy<DialogHolder> dialogHolder = LazyKt.lazy(() -> new DialogHolder(this));
    private final Lazy<AppUpdateManagerImpl> appUpdateManager = LazyKt.lazy(() ->
            new AppUpdateManagerImpl(this, AppUpdateManagerFactory.create(getContext())));

    public AppContext(Context context) {
        this.context = context.getApplicationContext();
        this.lazyContext = LazyKt.lazyOf(this.context);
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

    // Notifications and UI (notif_ui)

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

    public DefaultLogger logger() {
        return getLogger();
    }

    public AppUpdateManagerImpl appUpdateManager() {
        return appUpdateManager.getValue();
    }
}
