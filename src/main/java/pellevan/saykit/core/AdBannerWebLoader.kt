/*
 * Loads one AppLovin MAX banner per call and wraps it as a WebBannerAd or a LoadFailure.
 * initIfNeeded must run first: it records the ad unit, the banner type and the format current at
 * that moment, and it ignores any later calls. Each load builds a fresh view and sends listener
 * events into a shared flow. It then waits for the first load result and sets the no-fill
 * tracker's webLoaded flag. On success it hands the view, the event streams and the listener job
 * to the banner.
 */
package pellevan.saykit.core

import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxAdView
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.launch
import pellevan.shared.util.getAsString

internal class AdBannerWebLoader(
    private val appComponent: AppContext
) : BannerLoader, BannerLoaderDependencies by appComponent {

    /**
     * Guards the one-time setup; load checks it before reading the lateinit fields below.
     */
    private var initialized = false
    override lateinit var adUnitId: String
        private set
    private lateinit var bannerType: BannerType
    private lateinit var adFormat: MaxAdFormat

    override suspend fun initIfNeeded(adUnitId: String, bannerType: BannerType) {
        if (initialized) return
        // The format is read once here, so a later change to maxInitializer's format does not
        // reach this loader.
        val adFormat = appComponent.maxInitializer.adFormat.value
        appComponent.logger().log("[AdBannerWebLoader][initIfNeeded] adId=$adUnitId, type=$bannerType, format=$adFormat")
        this.adUnitId = adUnitId
        this.bannerType = bannerType
        this.adFormat = adFormat
        initialized = true
    }

    override suspend fun load(bottomThreshold: Float?, bid: AmazonBid?): AdLoadResult {
        check(initialized) { "[AdBannerWebLoader] Loader is not initialized. Call initIfNeeded() first" }
        // A null threshold still sets this key, with a null value, rather than leaving it out.
        val extras = mapOf("jC7Fp" to bottomThreshold?.getAsString())
        // Only an Amazon bid error or response becomes a local extra; any other bid, null
        // included, adds none.
        val localExtras = when (bid) {
            is AmazonBidError -> mapOf("amazon_ad_error" to bid.error)
            is AmazonBidResponse -> mapOf("amazon_ad_response" to bid.response)
            else -> null
        }
        appComponent.logger().log("[AdBannerWebLoader][load] type=$bannerType, extras=$extras, localExtras=$localExtras")
        val adView = MaxAdView(adUnitId, adFormat, appComponent.context)
        adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
        // Auto refresh is stopped before any ad is requested on this view.
        adView.stopAutoRefresh()
        extras.forEach { adView.setExtraParameter(it.key, it.value) }
        localExtras?.forEach { adView.setLocalExtraParameter(it.key, it.value) }
        // No replay: loadAd runs in onSubscription so the collector is subscribed before any result can
        // be emitted.
        val adViewSignal = MutableSharedFlow<Any>()
        // The listener is set at once (before loadAd) on its own job, which the returned loader
        // keeps so it can be cancelled with the banner.
        val adEventListener = coroutineScope().launch(start = CoroutineStart.UNDISPATCHED, block = AdEventListener(this, adView, adViewSignal))
        // The listener sends other value types too; only the first BannerAdLoadResult decides the
        // outcome, and first suspends until one arrives.
        val result = adViewSignal
            .onSubscription { adView.loadAd() }
            .filterIsInstance<BannerAdLoadResult>()
            .first()
        return when (result) {
            is BannerAdLoadError -> {
                val tracker = noFillTracker()
                tracker.component.logger().log("[AdBannerNoFillTracker][webError]")
                tracker.webLoaded.value = false
                // No banner keeps the failed view, so its listener and the view end here.
                adEventListener.cancel()
                adView.destroy()
                LoadFailure(result.error)
            }
            is BannerAdLoaded -> {
                val tracker = noFillTracker()
                tracker.component.logger().log("[AdBannerNoFillTracker][webLoaded]")
                tracker.webLoaded.value = true
                // Both streams read the same shared flow without replay, so a collector sees only
                // the events sent after it subscribes.
                val events = adViewSignal.filterIsInstance<ShownBannerEvent>()
                val impressions = adViewSignal.filterIsInstance<Boolean>()
                LoadSuccess(
                    WebBannerAd(
                        ad = result.ad,
                        events = events,
                        impressions = impressions,
                        type = bannerType,
                        view = adView,
                        loader = this,
                        job = adEventListener
                    )
                )
            }
        }
    }

}
