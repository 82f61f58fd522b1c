/*
 * Logs the bound, then asks the notification DAO for the entity with the next trigger time,
 * bounded by maxTriggerTime, or null.
 */
package pellevan.saykit.core

internal class NotificationTriggerQuery(
    private val storage: NotificationStorage,
    private val maxTriggerTime: Long,
) {
    suspend fun run(): NotificationEntity? {
        MethodLogger.i(storage.services.logger, "NotificationStorage", "getWithNextTriggerTime", "max = $maxTriggerTime")
        val dao = storage.services.notificationDao
        return dao.queryWithNextTriggerTime(maxTriggerTime)
    }
}
