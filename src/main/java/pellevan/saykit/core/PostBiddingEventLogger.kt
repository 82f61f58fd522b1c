/*
 * Writes one ad event to the loader's logger, prefixed with the loader's tag.
 */
package pellevan.saykit.core

internal class PostBiddingEventLogger(
    private val component: InterstitialPostBiddingLoader,
    private val event: AdEvent,
) {

    fun log() {
        component.logger.log("[${component.tag}][event] $event")
    }
}
