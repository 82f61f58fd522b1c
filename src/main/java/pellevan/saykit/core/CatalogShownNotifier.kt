package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope
import pellevan.saykit.SayKitSayCatalogShownCallback

/**
 * Invokes the catalog shown callback with [catalogId].
 *
 * If the callback throws, the error is logged, tracked as an `sk_exception`
 * event and recorded to the crash reporter.
 *
 * @property callback Callback to execute
 * @property catalogId ID of the shown catalog
 * @property catalogContext Context for logging and error handling
 * @property source Source identifier for error logging
 */
internal class CatalogShownNotifier(
    private val callback: SayKitSayCatalogShownCallback,
    private val catalogId: String,
    private val catalogContext: SayCatalogueManager,
    private val source: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Catches every Throwable, cancellation included, so a failing callback never propagates
        // to the launching coroutine.
        try {
            callback.invoke(catalogId)
        } catch (t: Throwable) {
            // These reports run in order; if one throws, the later ones are skipped and that
            // exception escapes.
            catalogContext.delegate.logger.log(source, t)
            catalogContext.delegate.analytics.track("sk_exception", extra = source, extra2 = t.message)
            catalogContext.delegate.crashReporter.recordException(t)
        }
    }
}
