/*
 * Shows interstitial ads as either a single ad or a chain of several. showAds clears any previous
 * chain, stamps each chained ad with its index and the chain totals, starts preloading, and passes
 * the first ad to showAd. showAd reports the chosen ad and, for chains, launches an observer job
 * plus an overlay job when the remote flag allows. It then launches the actual show on the max
 * initializer's scope. pendingAds, adsJob and preloadJob are shared by both methods and the
 * launched lambdas.
 */
package pellevan.saykit.core

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class InterstitialPresenter(appContext: AppContext) :
    AdInterstitialContract,
    PresenterServices by PresenterDeps(appContext) {

    internal var pendingAds: List<AdInfo>? = null
    internal var adsJob: Job? = null
    internal var preloadJob: Job? = null

    fun showAds(ads: List<AdInfo>, callback: AdCallback, placement: String, reload: Boolean, onAdSelected: (AdInfo) -> Unit) {
        if (ads.isEmpty()) {
            logger.error("[AdInterstitialPresenter][show] Empty ads list")
            eventLogger.logEvent(
                name    = "sk_error",
                details = "[AdInterstitialPresenter][show] Empty ads list",
            )
            return
        }

        // Jobs from a replaced chain are cancelled before the new list is stored, so they stop
        // running against it.
        pendingAds = null
        adsJob?.cancel()
        preloadJob?.cancel()
        adsJob = null
        preloadJob = null
        pendingAds = ads

        when {
            ads.size > 1 -> {
                val mediationIds = ads.map { it.mediationId }
                var totalWeight = 0L
                // Weights are summed across the whole chain, e.g. weights 3 and 5 give totalWeight
                // 8 in every ad's AdConfigData.
                ads.forEach { totalWeight += it.adSource.weight() }
                // Every ad in the chain gets its position and the chain totals
                pendingAds?.forEachIndexed { idx, ad ->
                    ad.multiAdInfo = AdConfigData(idx, mediationIds, totalWeight)
                }
                scope.launch(block = PreloadAdsLambda(this))
                // showCount rises by one for each chain shown and drops back to 0 whenever a
                // single ad is shown.
                interstitialLoader.showCount++
            }

            else ->
                interstitialLoader.showCount = 0
        }
        showAd(ads.first(), callback, placement, reload, onAdSelected)
    }

    fun showAd(ad: AdInfo, callback: AdCallback, placement: String, reload: Boolean, onAdSelected: (AdInfo) -> Unit) {
        onAdSelected(ad)

        // A null or single-entry pendingAds skips both chain jobs and only launches the show.
        val ads = pendingAds ?: emptyList()
        when {
            ads.size > 1 -> {
                if (ResultCodes.isOk(remoteConfigManager.data.ads_settings.interstitial_ui_enabled)) {
                    // Only one overlay job and one observer job are kept; each earlier one is
                    // cancelled before its replacement launches.
                    preloadJob?.cancel()
                    preloadJob = scope.launch(block = ChainOverlayLambda(ad, this))
                }
                adsJob?.cancel()
                adsJob = scope.launch(block = InterstitialChainObserver(this, ad, callback, placement, reload, onAdSelected))
            }
        }

        maxInitializer.deps.scope.launch(block = ShowAdLambda(maxInitializer, ad, callback, placement, reload))
    }
}
