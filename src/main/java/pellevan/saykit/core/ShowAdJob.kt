package pellevan.saykit.core

/**
 * Holds the arguments of one AdInterstitialLoader.show call so it can be run later.
 */
internal class ShowAdJob(
    private val owner: MaxInitializer,
    private val ad: AdInfo,
    private val request: AdCallback,
    private val placement: String,
    private val reload: Boolean,
) {
    suspend fun run() {
        owner.services.interstitialLoader().show(ad, request, placement, reload)
    }
}
