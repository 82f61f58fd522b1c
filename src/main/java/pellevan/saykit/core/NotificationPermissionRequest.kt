/*
 * Runs the notification permission flow of NotificationManager as a standalone task.
 */
package pellevan.saykit.core

internal class NotificationPermissionRequest(
) {

    suspend fun run() {
        NotificationManager.requestPermission()
    }
}
