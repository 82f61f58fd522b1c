package pellevan.saykit.core

import androidx.room.Room
import kotlinx.coroutines.coroutineScope
import pellevan.saykit.feature.analytics.database.EventEntity
import pellevan.saykit.feature.analytics.database.old.OldAnalyticsDatabase

/** Moves the events of the old analytics database, where its file exists, into EVENTS and deletes it. */
class DatabaseMigrator(appContext: AppContext) {
    val services = Services(appContext)

    class Services(appContext: AppContext) {
        val context = appContext.context
        val logger: Logger = appContext.logger
        val analyticsDatabase = appContext.analyticsStorage.database
        val database: OldAnalyticsDatabase by lazy {
            Room.databaseBuilder(context, OldAnalyticsDatabase::class.java, OLD_DATABASE_NAME).build()
        }
    }

    /** Returns whether an old database was found and deleted. */
    suspend fun migrateIfNeeded(): Boolean {
        if (!services.context.getDatabasePath(OLD_DATABASE_NAME).exists()) return false
        return coroutineScope { DatabaseMigrationLambda(this@DatabaseMigrator, OLD_DATABASE_NAME)(this) }
    }

    companion object {
        /** The old database's file name (chosen: the code names none). */
        const val OLD_DATABASE_NAME = "saykit_events.db"
    }
}

/** Inserts the migrated events, inside the migration's transaction. */
class InsertEventsLambda(private val migrator: DatabaseMigrator, private val events: List<EventEntity>) : suspend () -> Unit {
    override suspend fun invoke() = migrator.services.analyticsDatabase.eventsDao().insert(events)
}
