/*
 * Suspends until the activity provider's background flow, or else its foreground flow, completes
 * its await.
 */
package pellevan.saykit.core

internal class BannerBackgroundWork(
    private val components: AdBannerComponents
) {
    suspend fun run() {
        components.run {
            // When this config flag's isOk is true the wait is on the background flow; otherwise
            // it is on the foreground flow.
            if (configProvider.config.runtime.banner_background_work_disabled.isOk) {
                activityProvider.backgroundFlow.await()
            } else {
                activityProvider.foregroundFlow.await()
            }
        }
    }
}
