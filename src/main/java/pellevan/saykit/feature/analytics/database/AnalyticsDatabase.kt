package pellevan.saykit.feature.analytics.database

import androidx.room.RoomDatabase

/** The analytics Room database (version 2): the EVENTS table. */
abstract class AnalyticsDatabase : RoomDatabase() {
    abstract fun eventsDao(): EventsDao
}
