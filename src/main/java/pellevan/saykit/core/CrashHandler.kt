package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

interface Tracker {
    suspend fun syncCachedCrashes()
}

interface PrefsStore

/** Holds the SDK's uncaught-exception handler; the handler that was installed before still runs after it. */
class CrashHandler : PrefsStore {
    fun setHandler(handler: (Throwable) -> Unit) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                handler(throwable)
            } finally {
                previous?.uncaughtException(thread, throwable)
            }
        }
    }
}

class CrashListTypeToken : TypeToken<List<CrashEventPayload>>()
