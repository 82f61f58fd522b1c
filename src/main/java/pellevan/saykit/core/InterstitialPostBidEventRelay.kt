/*
 * Forwards ad events from the context's post-bidding loader into the interstitial loader's load
 * events, and suspends while collection runs.
 */
package pellevan.saykit.core

internal class InterstitialPostBidEventRelay(
    private val loader: AdInterstitialLoader
) {
    suspend fun relay() {
        val context = loader.context
        val cache = context.postBiddingLoader
        val adEvents = cache.adEvents
        val loadEvents = loader.loadEvents
        adEvents.collect(loadEvents)
    }
}
