/*
 * Copies events from an old database into the analytics database, then closes the old one and
 * deletes it by name, returning whether the delete succeeded. Every copied event is stamped one
 * day before now. All inserts run in one Room transaction, which is skipped when no events are
 * left to copy.
 */
package pellevan.saykit.core

import androidx.room.withTransaction
import kotlin.time.Duration.Companion.days
import kotlinx.coroutines.CoroutineScope
import pellevan.saykit.feature.analytics.database.EventEntity

internal class DatabaseMigrationLambda(
    private val migrator: DatabaseMigrator,
    private val databaseName: String
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val oldEvents = migrator.services.database.eventsDao().getAllEvents(
            13001
        )

        val timestamp = System.currentTimeMillis() - 1.days.inWholeMilliseconds
        val newEvents = ArrayList<EventEntity>()
        for (oldEvent in oldEvents) {
            val body = oldEvent.toBytes()
            // Events that yield no bytes are dropped, so the logged count can be lower than the
            // number of events read.
            if (body != null) {
                newEvents.add(EventEntity(body, timestamp))
            }
        }

        migrator.services.logger.log("[AnalyticsDatabaseMigrator][migrateIfNeeded] migrated items=${newEvents.size}")

        if (newEvents.isNotEmpty()) {
            val database = migrator.services.analyticsDatabase
            database.withTransaction(InsertEventsLambda(migrator, newEvents))
        }

        migrator.services.database.close()
        return migrator.services.context.deleteDatabase(databaseName)
    }
}
