package pellevan.saykit.core

import com.google.firebase.crashlytics.FirebaseCrashlytics

interface ErrorReporter {
    fun recordException(t: Throwable)
}

/** The crash reporter under the name that reads its client as `client`. */
abstract class CrashReporter : ErrorReporter {
    @JvmField
    val client: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
}

/** The one crash reporter: Firebase Crashlytics. */
class ErrorReporterImpl : CrashReporter() {
    @JvmField
    val crashlytics: FirebaseCrashlytics = client

    val instance: FirebaseCrashlytics get() = crashlytics

    override fun recordException(t: Throwable) = crashlytics.recordException(t)
}
