/*
 * Clears all stored local notifications while holding the owner's mutex, and only while
 * notifications are enabled. The removal runs on the storage's dispatcher. When removal reports
 * that something was removed, the notification controller refreshes in the background and then
 * disables its receiver.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.withLock

internal class ClearNotificationsLambda(
    private val owner: LocalNotificationsImpl,
    private val notifications: LocalNotificationsImpl
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.mutex.withLock {
            // A null enabled value counts as disabled, so nothing is removed.
            if (!(owner.enabled.value == true)) {
                return@withLock
            }
            MethodLogger.log(notifications.services.logger, "NotificationCenter", "removeAll", null)
            val storage = notifications.services.notificationStorage()
            val removed = storage.services.dispatchers().dispatcher.let {
                withContext(it.value, RemoveAllLambda(storage))
            }
            if (removed) {
                notifications.services.notificationController().updateInBackground()
                notifications.services.notificationController().setReceiverEnabled(false)
            }
        }
    }
}
