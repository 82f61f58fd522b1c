package pellevan.saykit.feature.analytics.database.old

import androidx.room.RoomDatabase

/** The old analytics database: its `requests` table is moved into EVENTS once, then it is deleted. */
abstract class OldAnalyticsDatabase : RoomDatabase() {
    abstract fun eventsDao(): OldEventsDao
}

/** One row of the old `requests` table. */
class OldEventEntity(val ordering: Int?, val body: ByteArray?) {
    fun toBytes(): ByteArray? = body
}

/** The old `requests` table; written by hand as `pellevan.saykit.core.OldEventsDaoImpl`. */
interface OldEventsDao {
    /** The [limit] newest rows. */
    suspend fun getAllEvents(limit: Int): List<OldEventEntity>
}
