package pellevan.saykit.core

/**
 * Holds the arguments of one MediationInterstitialLoader.show call so it can be run later.
 */
internal class LoadAdJob(
    private val owner: MaxInitializer,
    private val ad: AdInfo,
    private val request: AdCallback,
    private val placement: String,
    private val reload: Boolean,
) {
    suspend fun run() {
        (owner.services.eventTracker as AdInterstitialLoader).show(ad, request, placement, reload)
    }
}
