/*
 * Watches for app-not-responding stalls and, depending on the AnrLevel given, may end the process.
 * startWatchdog keeps the timeout inside the allowed limits and passes a callback to the watchdog.
 * On each report, handleAnr reads the thread info and the lifecycle state, tracks an anr event,
 * and then decides for its level whether to call killProcess. killProcess tracks anr_exit and then
 * kills its own pid.
 */
package pellevan.saykit.core

import android.os.Process
import android.util.Log
import kotlin.time.Duration

internal class AnrTracker(
    private val component: AnrHost
) : AnrMonitor, AnrContext by component {

    fun startWatchdog(
        timeout: Duration,
        anrLevel: AnrLevel?
    ) {
        val tmo: Duration
        // An out-of-range timeout is not clamped to the nearer limit. It falls back to
        // AnrLimits.DEFAULT with a warning and a tracked sk_warning.
        if (timeout > AnrLimits.MAX || timeout < AnrLimits.MIN) {
            logger.warn("[AnrTracker] timeout=$timeout")
            eventLogger.track("sk_warning", text = "[AnrTracker] timeout=$timeout")
            tmo = AnrLimits.DEFAULT
        } else {
            tmo = timeout
        }

        watchdog.start(tmo) {
            handleAnr(anrLevel, it)
        }
    }

    private fun handleAnr(
        anrLevel: AnrLevel?,
        throwable: Throwable
    ) {
        if (logger.isEnabled) Log.w(LoggerImpl.tag, "[AnrTracker]", throwable)
        val threadInfo = anrState.threadInfo
        val isMainThread = threadInfo is MainThreadInfo
        // Lifecycle state 0 means the app is in the background (see AppState.state), so
        // isForeground is true in the background.
        val isForeground = lifecycle.state == 0
        // Stack trace is limited to 3000 characters
        var stackTrace = throwable.stackTraceToString()
        if (stackTrace.length > 3000) {
            stackTrace = stackTrace.substring(0, 3000)
        }
        // flag is 0 when isForeground is true and 1 otherwise. The same truncated trace is reused
        // for the anr_exit event.
        eventLogger.track("anr", code = threadInfo.type, flag = if (isForeground) 0 else 1, text = stackTrace, details = threadInfo.name)
        // A null level only reports the ANR and never kills. For example,
        // InBackgroundExceptMainThread kills on every report, InActiveBackgroundExceptWhiteOverlay
        // kills only when isForeground is true, and InBackgroundExceptBlackOverlay needs both the
        // main thread and isForeground.
        when (anrLevel) {
            AnrLevel.InForegroundExceptMainThread -> {
                if (!isMainThread) killProcess(threadInfo, isForeground, stackTrace)
            }
            AnrLevel.InForegroundExceptWhiteOverlay -> {
                if (isMainThread) {
                    if (isForeground) killProcess(threadInfo, isForeground, stackTrace)
                } else {
                    killProcess(threadInfo, isForeground, stackTrace)
                }
            }
            AnrLevel.InActiveBackgroundExceptMainThread -> {
                if (!isMainThread) {
                    if (isForeground) killProcess(threadInfo, isForeground, stackTrace)
                }
            }
            AnrLevel.InActiveBackgroundExceptWhiteOverlay -> {
                if (isForeground) killProcess(threadInfo, isForeground, stackTrace)
            }
            AnrLevel.InBackgroundExceptMainThread -> {
                killProcess(threadInfo, isForeground, stackTrace)
            }
            AnrLevel.InBackgroundExceptBlackOverlay -> {
                if (isMainThread && isForeground) killProcess(threadInfo, isForeground, stackTrace)
            }
            null -> {}
        }
    }

    private fun killProcess(threadInfo: ThreadInfo, isForeground: Boolean, stackTrace: String) {
        // The exit event is tracked first because the process is ended right after it.
        eventLogger.track("anr_exit", code = threadInfo.type, flag = if (isForeground) 0 else 1, text = stackTrace, details = threadInfo.name)
        logger.warn("[GameKiller][kill]")
        Process.killProcess(Process.myPid())
    }
}
