package pellevan.saykit.core

import com.google.firebase.crashlytics.FirebaseCrashlytics

interface ErrorReporter

/** The one crash reporter: Firebase Crashlytics. */
class ErrorReporterImpl : ErrorReporter {
    @JvmField
    val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()

    fun recordException(t: Throwable) = crashlytics.recordException(t)
}
