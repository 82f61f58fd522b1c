package pellevan.saykit.feature.notification.db

import pellevan.saykit.feature.notification.model.Notification

/** The queries of the `notifications` table. */
interface NotificationDao {
    suspend fun queryAll(): List<Notification>

    /** The notifications due at [time]. */
    suspend fun queryPending(time: Long): List<Notification>

    /** The notification that fires first after [time], if any. */
    suspend fun queryWithNextTriggerTime(time: Long): Notification?

    suspend fun insert(notification: Notification)

    suspend fun update(notifications: List<Notification>)

    suspend fun updateTriggerTime(ids: Collection<String>, lastTriggerTime: Long, nextTriggerTime: Long?)

    suspend fun delete(id: String)

    suspend fun deleteAll()
}
