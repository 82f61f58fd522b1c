/*
 * Passes a deep link to the handler's callback, if one is set. Any throwable from the callback is
 * logged, sent to analytics and recorded by the crash reporter, and is not rethrown.
 */
package pellevan.saykit.core

internal class DeepLinkNotifier(
    private val owner: DeepLinkHandler,
    private val deepLink: String,
    private val tag: String
) {
    suspend fun notify() {
        try {
            owner.callback?.invoke(deepLink)
        } catch (e: Throwable) {
            owner.services.logger.e(tag, e)
            owner.services.analytics.trackEvent("sk_exception", place = tag, message = e.message)
            owner.services.crashReporter.crashlytics.recordException(e)
        }
    }
}
