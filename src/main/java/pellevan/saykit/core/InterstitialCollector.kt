/*
 * Steps through a presenter's list of pending interstitials, moving on each time the collected
 * flow emits an event. On each emission it finds the ad after the current one in pendingAds and
 * shows it with the same callback, placement, show flag and result handler. When the current ad is
 * last in its chain, or there is no next ad, it hands control back to the fullscreen controller
 * and clears the presenter's pending list and both jobs.
 */
package pellevan.saykit.core

import kotlinx.coroutines.flow.FlowCollector

internal class InterstitialCollector(
    val adInfo: AdInfo,
    val presenter: InterstitialPresenter,
    val callback: AdCallback,
    val placement: String,
    val shouldShow: Boolean,
    val onResult: (ad: AdInfo) -> Unit,
) : FlowCollector<AdEvent> {

    suspend fun collectNext() {
        // If the current ad is not in the list, indexOfFirst gives -1 and getOrNull(0) picks the
        // first pending ad. Past the end of the list, getOrNull yields null.
        val prevAd = presenter.pendingAds?.let { pendingAds ->
            val indexOfAd = pendingAds.indexOfFirst {
                it.data.id == adInfo.data.id
            }

            presenter.pendingAds?.getOrNull(indexOfAd + 1)
        }

        // Move on to the next ad unless the current one is the last in its chain
        val chain = adInfo.chain
        if ((chain == null || chain.index != chain.items.size - 1) && prevAd != null) {
            presenter.showAd(
                prevAd,
                callback,
                placement,
                shouldShow,
                onResult
            )
        } else {
            presenter.host.fullscreenController.showWhenActivityReady()
            presenter.pendingAds = null
            // The jobs are cancelled before their fields are nulled, so no running job is dropped
            // without being cancelled.
            presenter.adsJob?.cancel()
            presenter.preloadJob?.cancel()

            presenter.adsJob = null
            presenter.preloadJob = null
        }
    }

    override suspend fun emit(value: AdEvent) {
        collectNext()
    }
}
