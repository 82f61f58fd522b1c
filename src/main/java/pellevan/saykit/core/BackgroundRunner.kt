/*
 * Records a "Background" entry through the local notifications tracker when run.
 */
package pellevan.saykit.core

internal class BackgroundRunner(
    private val backgroundTracker: LocalNotificationsImpl,
) {

    suspend fun run() {
        backgroundTracker.track("Background")
    }
}
