package pellevan.saykit.core

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

interface LastDataStore

/** What [LastDataStorage] takes from the container. */
interface LastDataStorageDependencies {
    fun getLogger(): Logger
    fun getCrashReporter(): ErrorReporter
    fun getPreferences(): android.content.SharedPreferences
}

/**
 * Follows the app's foreground state: play time counts only in the foreground, the time of
 * leaving it is kept as the session's last time and leaving it runs a notification sync
 * ([BackgroundRunner]), and each change after the first is tracked as `sk_app_minimized` (by
 * [ForegroundCollector]).
 */
class LifecycleTracker(@JvmField val deps: AppContext) {
    fun start() {
        val foreground = deps.lifecycle.foreground
        // Undispatched, so both collectors subscribe before start() returns and miss no change.
        deps.coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
            foreground.collect { isForeground ->
                deps.playtimeProvider.setEnabled(isForeground)
                if (!isForeground) deps.lastDataStorage.saveLastTime(deps.currentDateTime.value)
                if (!isForeground) launch { BackgroundRunner(deps.localNotifications()).run() }
            }
        }
        deps.coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) { foreground.drop(1).collect(ForegroundCollector(this@LifecycleTracker)) }
    }
}

/** Sends `sk_app_exit` for the previous session, then keeps this session as the last one. */
class SessionTrackerImpl(private val appContext: AppContext) {
    fun start() {
        val last = appContext.lastDataStorage
        if (last.lastSession != null) {
            appContext.eventTracker.track(
                "sk_app_exit",
                session = last.lastSession,
                appSession = last.lastAppSession,
                time = last.lastTime,
            )
        }
        last.saveLastSession(appContext.sessionIdHolder.sessionId)
        last.saveLastAppSession(appContext.appSessionProvider.appSessionId)
        last.saveLastTime(appContext.currentDateTime.value)
    }
}

typealias AppStartStoreImpl = LastDataStorage
