package pellevan.saykit.core

import android.util.Log

/**
 * The SDK's logger. Every form the code calls ends in [log]; the companion holds the global
 * switches and logs statically (also as [SayKitLog]).
 */
interface Logger {
    var enabled: Boolean
    val isEnabled: Boolean get() = enabled

    fun log(message: String?, t: Throwable?)
    fun log(message: String?) = log(message, null)
    fun info(message: String?) = log(message)
    fun debug(message: String?) = log(message)
    fun warning(message: String?) = log(message)
    fun warn(message: String?) = log(message)
    fun error(message: String?) = log(message)
    fun error(message: String?, t: Throwable?) = log(message, t)
    fun logDebug(message: String?) = log(message)
    fun logWarning(message: String?) = log(message)
    fun logError(message: String?) = log(message)
    fun logError(message: String?, t: Throwable?) = log(message, t)
    fun i(message: String?) = log(message)
    fun w(message: String?) = log(message)
    fun e(message: String?, t: Throwable?) = log(message, t)
    fun i(tag: String, method: String, message: String?) = MethodLogger.log(this, tag, method, message)
    fun d(tag: String, method: String, message: String?) = MethodLogger.log(this, tag, method, message)
    fun logMessage(tag: String, method: String, message: String?) = MethodLogger.log(this, tag, method, message)
    fun logMethod(tag: String, method: String, message: String? = null, throwable: Throwable? = null) =
        MethodLogger.log(this, tag, method, message, throwable)
    fun logError(tag: String, method: String, message: String? = null, throwable: Throwable? = null) =
        MethodLogger.log(this, tag, method, message, throwable)
    fun logFailure(tag: String, method: String, message: String? = null, throwable: Throwable? = null) =
        MethodLogger.log(this, tag, method, message, throwable)

    companion object {
        const val tag = "SayKit"

        /** The prefs key of the debug switch; the remote config writes it as `saveDebug(tag, ...)`. */
        const val debugKey = tag
        var enabled = true
        var debugEnabled = false

        fun log(message: String?, t: Throwable? = null) {
            if (enabled && debugEnabled) Log.i(tag, message, t)
        }

        fun info(message: String?) = log(message)
    }
}

interface LogSink : Logger

/** The one logger instance behind every logger name; silent until [enabled]. */
class DefaultLogger : LogSink {
    override var enabled = false

    override fun log(message: String?, t: Throwable?) {
        if (enabled) Log.i(Logger.tag, message, t)
    }

    companion object {
        const val tag = Logger.tag
    }
}

typealias LoggerImpl = DefaultLogger
typealias SayKitLog = Logger.Companion

/** Logs "[tag][method] message" to a logger. */
object MethodLogger {
    @JvmStatic
    fun log(logger: Logger, tag: String, method: String, message: String? = null, throwable: Throwable? = null) =
        logger.log("[$tag][$method]" + (message?.let { " $it" } ?: ""), throwable)

    @JvmStatic
    fun i(logger: Logger, tag: String, method: String, message: String?) = log(logger, tag, method, message)
}

typealias DebugLog = MethodLogger

/** Logs "[tag][method] message" with an optional throwable, the form most classes call. */
fun Logger.log(tag: String, method: String, message: String? = null, throwable: Throwable? = null) =
    MethodLogger.log(this, tag, method, message, throwable)
