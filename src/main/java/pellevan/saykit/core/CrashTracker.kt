/*
 * Records crashes. Once init registers reportCrash as the handler, each crash is trimmed and
 * either tracked at once as a "crash" event or, while initialized is false, appended to a JSON
 * list kept in shared preferences under one key. syncCachedCrashes later replays that list through
 * sendCrash and then clears it. One mutex serializes cacheCrash and syncCachedCrashes, so their
 * read-modify-write of the stored list never interleaves. Storage and tracking failures are logged
 * and recorded rather than thrown.
 */
package pellevan.saykit.core

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class CrashTracker(
    private val delegate: CrashTrackerDependencies
) : Tracker, CrashTrackerDependencies by delegate {

    /**
     * reportCrash reads this flag to choose between sending a crash immediately (true) and caching
     * it (false); activated returns this same instance.
     */
    val initialized = AtomicBoolean(false)
    private val mutex = Mutex()

    /**
     * Any failure inside the lock is logged and recorded, so the coroutine that calls this never
     * fails.
     */
    private suspend fun cacheCrash(message: String, stackTrace: String, time: String) {
        return mutex.withLock {
            try {
                val payload = CrashEventPayload(
                    message = message,
                    stackTrace = stackTrace,
                    time = time,
                    session = (sessionIdSource as SessionIdHolder).sessionId,
                    appSession = appSessionProvider.appSessionId
                )

                // The list is read fresh inside the lock, and an unreadable entry yields an empty
                // list, so a corrupt entry is simply overwritten.
                val cached = getCachedCrashes().toMutableList()
                cached.add(payload)

                val max = 10
                // Drops entries from the front, the oldest first: ten stored plus one new gives
                // eleven, index 0 is removed, and ten remain.
                while (cached.size > max) {
                    cached.removeAt(0)
                }

                // The same token type is used when reading in getCachedCrashes, so the list
                // round-trips with its element type.
                val type = CrashListTypeToken().type
                val str = JsonUtils.toJson(cached, type)
                val editor = sharedPreferences.edit()
                editor.putString("saykit_crashes", str)
                editor.apply()
            } catch (e: Throwable) {
                logger.log("[CrashTracker][cacheCrashEvent]", e)
                errorReporter.recordException(e)
            }
        }
    }

    /**
     * Logs the throwable and caps its message and stack trace at 3000 characters each; for
     * example, a 5000-character trace keeps its first 3000.
     */
    private fun reportCrash(throwable: Throwable) {
        logger.log("[CrashTracker]", throwable)
        var message = throwable.localizedMessage ?: ""
        if (message.length > 3000) {
            message = message.substring(0, 3000)
        }
        var stackTrace = throwable.stackTraceToString()
        if (stackTrace.length > 3000) {
            stackTrace = stackTrace.substring(0, 3000)
        }
        val time = currentDateTime.value
        if (initialized.get()) {
            sendCrash(
                message = message,
                stackTrace = stackTrace,
                time = null,
                session = null,
                appSession = null
            )
            return
        } else {
            // The cache write runs in a coroutine on coroutineScope, so reportCrash returns
            // without waiting for it.
            coroutineScope.launch { cacheCrash(message, stackTrace, time) }
        }
    }

    override suspend fun syncCachedCrashes() {
        // Holding the mutex keeps cacheCrash from adding an entry between the read and the clear
        // below.
        return mutex.withLock {
            val cached = getCachedCrashes()
            if (cached.isNotEmpty()) {
                for (m in cached) {
                    logger.log("[CrashTracker][syncCachedEvent] " +
                            "crash=$m")
                    sendCrash(
                        message = m.message,
                        stackTrace = m.stackTrace,
                        time = m.time,
                        session = m.session,
                        appSession = m.appSession
                    )
                }
                // This runs after every entry has gone to sendCrash, which swallows its own
                // failures, so entries whose tracking failed are cleared too; an empty list skips
                // the clear.
                clearCachedCrashes()
            }
        }
    }

    /**
     * Tracks a "crash" event with the given fields; no exception from tracking or from reporting
     * that failure reaches the caller.
     */
    fun sendCrash(
        message: String?,
        stackTrace: String?,
        time: String?,
        session: String?,
        appSession: String?
    ) {
        try {
            tracker.track(
                "crash",
                session = session,
                appSession = appSession,
                time = time,
                message = message,
                stackTrace = stackTrace
            )
        } catch (e: Throwable) {
            try {
                logger.log("[CrashTracker]", e)
                errorReporter.recordException(e)
            } catch (ignored: Throwable) {
                // Failures while reporting are swallowed.
            }
        }
    }

    /**
     * Takes no lock itself; in syncCachedCrashes it runs while the mutex is held.
     */
    fun clearCachedCrashes() {
        try {
            val editor = sharedPreferences.edit()
            editor.remove("saykit_crashes")
            editor.apply()
        } catch (e: Exception) {
            logger.log("[CrashTracker][clearCachedCrashes]", e)
            errorReporter.recordException(e)
        }
    }

    /**
     * Returns an empty list when no entry is stored or when reading or parsing throws; takes no
     * lock.
     */
    fun getCachedCrashes(): List<CrashEventPayload> {
        return try {
            val str = sharedPreferences.getString("saykit_crashes", null)
            if (str != null) {
                val type = CrashListTypeToken().type
                JsonUtils.fromJson<List<CrashEventPayload>>(str, type)
            } else {
                emptyList()
            }
        } catch (e: Throwable) {
            logger.log("[CrashTracker][getCachedCrashes]", e)
            errorReporter.recordException(e)
            emptyList()
        }
    }

    /**
     * The cast requires prefsStore to be a CrashHandler and throws if it is not.
     */
    fun init() {
        logger.log("[CrashTracker][init]")
        (prefsStore as CrashHandler).setHandler(::reportCrash)
    }

    /** Activation: once set, crashes go out as events instead of into the prefs. */
    val activated: AtomicBoolean get() = initialized

    /**
     * Same as init.
     */
    fun install() = init()

    /**
     * Same as syncCachedCrashes.
     */
    suspend fun sendPendingReports() = syncCachedCrashes()

    /** The container, as the start reads it. */
    val services: AppContext get() = delegate as AppContext
}
