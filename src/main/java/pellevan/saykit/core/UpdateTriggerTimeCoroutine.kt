/*
 * Builds a coroutine block that logs the id count, then updates the trigger time of those
 * notifications.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope

fun NotificationStorage.updateTriggerTimeBlock(
    ids: Collection<String>,
    triggerTime: Long,
): suspend CoroutineScope.() -> Unit = {
    DebugLog.log(serviceLocator.getLogger(), "NotificationStorage", "updateTriggerTime", "count = ${ids.size}")

    serviceLocator.getNotificationDao().updateTriggerTime(ids, triggerTime, null)
}
