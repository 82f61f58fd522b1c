/*
 * Runs one sync of local notifications. It loads the pending ones the storage returns for the
 * current time, and shows and tracks each one only while the app is in the background. It then
 * marks scheme notifications and clears native ones in storage, and finally asks the manager to
 * schedule the next sync. Every service comes through manager.services, and the reason string only
 * goes to the log.
 */
package pellevan.saykit.core

class NotificationSyncJob(
    private val manager: LocalNotificationsImpl,
    private val reason: String,
) {
    suspend fun run() {
        manager.services.logger.log("NotificationCenter", "sync", "reason = $reason")

        val currentTime = manager.services.currentDuration.value.inWholeMilliseconds

        val notifications = manager.services.notificationStorage.loadPendingNotifications(currentTime)

        if (notifications.isNotEmpty()) {
            // In the foreground nothing is shown, yet the same notifications still go through the
            // marking and clearing below.
            if (manager.services.appLifecycle.isForeground.value) {
                manager.services.logger.log("NotificationCenter", "showNotifications", "App is in foreground")
            } else {
                notifications.forEach { notification ->
                    manager.services.notificationPresenter.show(
                        id = notification.schemeId,
                        title = notification.title,
                        body = notification.body,
                        deepLink = notification.deepLink,
                        attachmentUrl = notification.attachmentUrl,
                    )

                    // Only the schedule matching scheduleType is parsed from scheduleData; the
                    // other stays null in the tracked payload.
                    val calendar = if (notification.scheduleType == ScheduleType.Calendar) {
                        manager.services.gson.fromJson(notification.scheduleData, Calendar::class.java)
                    } else null

                    val timeInterval = if (notification.scheduleType == ScheduleType.TimeInterval) {
                        manager.services.gson.fromJson(notification.scheduleData, TimeInterval::class.java)
                    } else null

                    val notificationPayload = NotificationPayload(
                        schemeId = notification.schemeId,
                        title = notification.title,
                        body = notification.body,
                        deepLink = notification.deepLink,
                        attachmentUrl = notification.attachmentUrl,
                        calculatedTime = notification.calculatedTime,
                        calendar = calendar,
                        timeInterval = timeInterval,
                    )

                    manager.services.analytics.track(
                        name = "sk_local_notification_show",
                        data = manager.services.gson.toJson(notificationPayload)
                    )
                }
            }

            notifications
                .filter { it.isScheme }
                .map { it.schemeId }
                .let { schemeIds ->
                    if (schemeIds.isNotEmpty()) {
                        manager.services.notificationStorage.markPendingIds(schemeIds)
                    }
                }
            // Notifications for which markNativeAsSended() returns true have their nativeId
            // cleared along with the current time.
            notifications
                .filter { it.markNativeAsSended() }
                .map { it.nativeId }
                .let { notificationIds ->
                    if (notificationIds.isNotEmpty()) {
                        manager.services.notificationStorage.clearPendingNative(notificationIds, currentTime)
                    }
                }
        }

        // Runs even when nothing was pending, so the next sync is always scheduled from the same
        // currentTime.
        manager.scheduleNext(currentTime)
    }
}
