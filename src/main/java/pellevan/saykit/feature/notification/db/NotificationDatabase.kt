package pellevan.saykit.feature.notification.db

import androidx.room.RoomDatabase

/** The local notifications' Room database (version 1): the `notifications` table. */
abstract class NotificationDatabase : RoomDatabase() {
    abstract fun notificationDao(): NotificationDao
}
