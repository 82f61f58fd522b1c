/*
 * Writes each banner event passed in to the loader's logger under a fixed tag.
 */
package pellevan.saykit.core

internal class LogBannerEventLambda(
    private val components: AdBannerNativeLoader,
) {
    suspend operator fun invoke(e: AdBannerEvent) {
        components.logger.log("[AdBannerNativeLoader][event] $e")
    }
}
