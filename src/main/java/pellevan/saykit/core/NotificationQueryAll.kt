/*
 * Logs a getAll debug entry, then returns the notification DAO's queryAll result.
 */
package pellevan.saykit.core

internal suspend fun NotificationStorage.queryAllNotifications() : Any? {
    deps.logger.d("NotificationStorage", "getAll", null)
    return deps.notificationDao.queryAll()
}
