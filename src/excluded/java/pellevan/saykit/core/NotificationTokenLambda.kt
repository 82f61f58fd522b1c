package pellevan.saykit.core

internal class NotificationTokenLambda(
    private val token: String,
    private val errorContext: String,
) {
    suspend fun run() {
        try {
            // With no callback set, nothing runs.
            tokenCallback?.let { callback ->
                callback.invoke(token)
            }
        } catch (e: Throwable) {
            val log = logSink.value
            log.log(errorContext, e)
            analytics.value.logEvent(
                name = "sk_exception",
                old = errorContext,
                new = e.message,
            )
            crashReporter.value.crashlytics.recordException(e)
        }
    }
}
