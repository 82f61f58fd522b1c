/*
 * Hands the token to NotificationManager's tokenCallback, if one is set, and can be invoked as a
 * suspend function of CoroutineScope. Any Throwable from the callback is logged, tracked as
 * sk_exception with errorContext, and recorded to Crashlytics instead of being propagated.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope
import pellevan.saykit.core.NotificationManager.tokenCallback

internal class NotificationTokenLambda(
    private val token: String,
    private val errorContext: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        try {
            tokenCallback?.let { callback ->
                callback.invoke(token)
            }
        } catch (e: Throwable) {
            ServiceLocator.logSink.log(errorContext, e)
            ServiceLocator.analytics.track(
                name = "sk_exception",
                message = errorContext,
                details = e.message,
            )
            ServiceLocator.crashReporter.crashlytics.recordException(e)
        }
    }
}
