/*
 * Logs an interstitial AdEvent through the loader context's logger with a fixed prefix.
 */
package pellevan.saykit.core

internal class InterstitialEventLogger(private val loader: AdInterstitialLoader) {
    suspend fun log(event: AdEvent) {
        with(loader) {
            context.logger.log("[AdInterstitialLoader][event] $event")
        }
    }
}
