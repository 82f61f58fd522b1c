package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope
import pellevan.shared.util.emptyString

/**
 * Logging task that records catalog events.
 *
 * ## Overview
 *
 * This task logs catalog events to the platform logger, but skips
 * event types with ordinals 0, 12, 20 and 21.
 *
 * ## Log Format
 *
 * - With suffix: "[EventType] suffix"
 * - Without suffix: "[EventType]"
 *
 * @property event The catalog event to log
 * @property logger Logger for output
 * @property tag Log tag
 * @property details Additional event details
 */
internal class CatalogEventLogLambda(
    private val event: CatalogEntry,
    private val logger: Logger,
    private val tag: String,
    private val details: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // For Unnamed with a suffix, the key is left out, so the message becomes "[] suffix".
        val message = when (event.type.ordinal) {
            // The return exits invoke, so these ordinals are never logged; reordering CatalogType
            // constants changes which types are skipped.
            0, 12, 20, 21 -> return
            else -> if (event.suffix == null) {
                    "[${event.type.key}]"
                } else {
                    "[${if (event.type != CatalogType.Unnamed) event.type.key else emptyString}] ${event.suffix}"
                }
        }
        logger.log(message, tag, tag, details)
    }
}
