package pellevan.saykit.core

import com.google.firebase.crashlytics.FirebaseCrashlytics

interface ErrorReporter {
    fun recordException(t: Throwable)
}

/** The one crash reporter: Firebase Crashlytics. */
class ErrorReporterImpl : ErrorReporter {
    @JvmField
    val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()

    override fun recordException(t: Throwable) = crashlytics.recordException(t)
}
