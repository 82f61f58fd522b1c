package pellevan.saykit.core

import androidx.room.Room
import kotlinx.coroutines.coroutineScope
import pellevan.saykit.feature.analytics.database.AnalyticsDatabase
import pellevan.saykit.feature.analytics.database.EventsDao

/** The analytics database and its EVENTS table. */
class AnalyticsStorage(@JvmField val serviceLocator: AppContext) {
    val database: AnalyticsDatabase =
        Room.databaseBuilder(serviceLocator.context, AnalyticsDatabase::class.java, DATABASE_NAME).build()

    val eventsDao: EventsDao get() = database.eventsDao()

    /** The number of stored events. */
    suspend fun count(): Int = eventsDao.getEventsCount()

    /** Keeps only the newest 13001 events. */
    suspend fun minimize() = coroutineScope { optimizeStorageBlock()(this) }

    companion object {
        /** The database file name (chosen: the code names none). */
        const val DATABASE_NAME = "saykit_analytics.db"
    }
}
