package pellevan.saykit.core

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

interface AnrMonitor

/** What [AnrTracker] takes from the container. */
interface AnrContext {
    val logger: Logger
    val eventLogger: EventLogger
    val watchdog: AnrWatchdog
    val anrState: AnrState
    val lifecycle: AppState
}

interface AnrHost : AnrContext

/** When an ANR also kills the process; the remote `anr_service_type` 1..6 names them as [AnrMode]. */
enum class AnrLevel {
    InBackgroundExceptBlackOverlay,
    InActiveBackgroundExceptMainThread,
    InActiveBackgroundExceptWhiteOverlay,
    InForegroundExceptMainThread,
    InForegroundExceptWhiteOverlay,
    InBackgroundExceptMainThread;

    companion object {
        val GameBackground = InBackgroundExceptBlackOverlay
        val AdsBackground = InActiveBackgroundExceptMainThread
        val AdsBackgroundAndGameBackground = InActiveBackgroundExceptWhiteOverlay
        val AdsAll = InForegroundExceptMainThread
        val AdsAllOrGameBackground = InForegroundExceptWhiteOverlay
        val All = InBackgroundExceptMainThread
    }
}

typealias AnrMode = AnrLevel

/** The watchdog timeouts the remote config may ask for (chosen: the code gives none). */
object AnrLimits {
    val MIN: Duration = 1.seconds
    val MAX: Duration = 60.seconds
    val DEFAULT: Duration = 5.seconds
}

/** The thread an ANR is reported for: its type goes out as param1, its name as extra2. */
interface ThreadInfo {
    val type: Int
    val name: String
}

/** The game's main thread: "main" at the start, "Game" once the activity handler sets it (GameActivity). */
open class MainThreadInfo(override val type: Int = 0, override val name: String = "main") : ThreadInfo

/** The game's activity is there (type 3) or none and no ad either (type 0). */
class GameActivity(type: Int) : MainThreadInfo(type, "Game")

/** A fullscreen ad in the foreground (type 1); BackgroundType is one in the background (type 2). */
class ForegroundType(override val name: String) : ThreadInfo {
    override val type = 1
}

/** The thread the watchdog reports for (the main thread unless something else is set). */
class AnrState {
    @Volatile
    var threadInfo: ThreadInfo = MainThreadInfo()
}

/**
 * Posts a tick to the main thread and checks after the timeout that it ran; if not, calls back
 * with an error carrying the main thread's stack, once per stall.
 */
class AnrWatchdog {
    private var thread: Thread? = null

    @Synchronized
    fun start(timeout: Duration, onAnr: (Throwable) -> Unit) {
        if (thread != null) return
        val handler = Handler(Looper.getMainLooper())
        thread = Thread({
            while (true) {
                val tick = CountDownLatch(1)
                handler.post { tick.countDown() }
                if (!tick.await(timeout.inWholeMilliseconds, TimeUnit.MILLISECONDS)) {
                    onAnr(AnrError(Looper.getMainLooper().thread.stackTrace))
                    tick.await()
                }
            }
        }, "SayKitAnrWatchdog").apply { isDaemon = true; start() }
    }

    class AnrError(stack: Array<StackTraceElement>) : Error("Application Not Responding") {
        init {
            stackTrace = stack
        }
    }
}

internal typealias AnrMonitorImpl = AnrTracker

/** Starts the watchdog ([AnrMonitorImpl.start] as the initializer calls it). */
internal fun AnrTracker.start(timeout: Duration, mode: AnrMode?) = startWatchdog(timeout, mode)
