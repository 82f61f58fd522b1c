/*
 * When invoked, it passes the stored banner events and request id to the banner host's
 * initIfNeeded.
 */
package pellevan.saykit.core

class SendEventsLambda(
    private val components: AdBannerManager,
    private val events: List<AdBannerEvent>,
    private val requestId: String,
) {
    suspend operator fun invoke() {
        components.host.bannerHost().initIfNeeded(events, requestId)
    }
}
