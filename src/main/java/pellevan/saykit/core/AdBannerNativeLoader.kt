/*
 * Loads one native banner ad through the mediation SDK and turns its callbacks into a suspend
 * result. initIfNeeded must run first: it stores the unit id, type and format, creates the SDK
 * loader and installs a listener that pushes load, failure and click events into a shared flow.
 * load then sets the request parameters, builds a view whose layout follows the format, starts the
 * load and waits for the first load result in that flow. It records fill or no-fill on the tracker
 * and, on success, wraps the ad with flows over the same event stream.
 */
package pellevan.saykit.core

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.applovin.sdk.R
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.launch
import pellevan.shared.util.getAsString

internal class AdBannerNativeLoader(appContext: AppContext) : AdUnitLoader, AdHost by appContext {
    private lateinit var adFormat: MaxAdFormat
    private lateinit var bannerType: BannerType
    private lateinit var loader: MaxNativeAdLoader
    /**
     * load checks this flag, so calling load before initIfNeeded throws IllegalStateException
     * instead of touching unset lateinit fields.
     */
    private var initialized = false
    override lateinit var adUnitId: String

    /**
     * This flow has no replay and no buffer, so a value emitted while nobody collects is dropped;
     * that is why load subscribes before it triggers the SDK.
     */
    private val events = MutableSharedFlow<Any>()

    override suspend fun load(bidFloor: Float?, bidderResponse: AmazonBid?): AdLoadResult {
        check(initialized) { "[AdBannerNativeLoader] Loader is not initialized. Call initIfNeeded() first" }

        // The entry is added even when bidFloor is null, in which case its value is null.
        val extras = buildMap {
            put("jC7Fp", bidFloor?.getAsString())
        }

        // Only an Amazon error or response adds a local extra, each under its own key; null or any
        // other bid adds nothing.
        val localExtras = when (bidderResponse) {
            is AmazonBidError -> mapOf("amazon_ad_error" to bidderResponse.error)
            is AmazonBidResponse -> mapOf("amazon_ad_response" to bidderResponse.response)
            else -> null
        }
        logger.log("[AdBannerNativeLoader][load] type=$bannerType, extras=$extras, localExtras$localExtras")

        val adView = MaxNativeAdView(
            MaxNativeAdViewBinder.Builder(
                when (adFormat) {
                    // Only the leader format gets the leader layout; banner and every other format
                    // fall back to the banner layout.
                    MaxAdFormat.LEADER -> R.layout.max_native_ad_leader_view
                    else -> R.layout.max_native_ad_banner_view
                }
            ).apply {
                setAdvertiserTextViewId(R.id.applovin_native_advertiser_text_view)
                setBodyTextViewId(R.id.applovin_native_body_text_view)
                setCallToActionButtonId(R.id.applovin_native_cta_button)
                setIconImageViewId(R.id.applovin_native_icon_image_view)
                setMediaContentViewGroupId(R.id.applovin_native_media_content_view)
                setOptionsContentViewGroupId(R.id.applovin_native_options_view)
                setStarRatingContentViewGroupId(R.id.applovin_native_star_rating_view)
                setTitleTextViewId(R.id.applovin_native_title_text_view)
            }.build(), context
        )

        // Parameters are set on the loader object before loadAd is called, so this request carries
        // them.
        extras.forEach { (key, value) ->
            loader.setExtraParameter(key, value)
        }
        localExtras?.forEach { (key, value) ->
            loader.setLocalExtraParameter(key, value)
        }

        // onSubscription starts the load only after the collector subscribes. Otherwise a fast callback
        // could emit before anyone listens and be lost. first() stops collecting at the first load
        // result, and click events are filtered out.
        val result = events
            .onSubscription { loader.loadAd(adView) }
            .filterIsInstance<BannerAdLoadResult>()
            .first()

        return when (result) {
            is BannerAdLoadError -> {
                // This records that the native banner did not fill.
                val noFillTracker = getNoFillTracker()
                noFillTracker.dependencies.logger.log("[AdBannerNoFillTracker][nativeError]")
                noFillTracker.nativeFilled.value = false
                LoadFailure(result.error)
            }

            is BannerAdLoaded -> {
                val noFillTracker = getNoFillTracker()
                noFillTracker.dependencies.logger.log("[AdBannerNoFillTracker][nativeLoaded]")
                noFillTracker.nativeFilled.value = true
                // The cast holds because the listener only emits BannerAdLoaded with a
                // CustomAdData. Both event flows are cold: each collector subscribes to events
                // anew and sees only events emitted after it starts, such as later clicks.
                LoadSuccess(
                    NativeBannerAd(
                        ad = result.ad as CustomAdData,
                        clientEvents = flow { emitAll(events.filterIsInstance<ClientEvent>()) },
                        internalEvents = flow { emitAll(events.filterIsInstance<InternalEvent>()) },
                        type = bannerType,
                        adView = adView,
                        nativeLoader = this,
                        maxLoader = loader
                    )
                )
            }
        }
    }

    override suspend fun initIfNeeded(adUnitId: String, bannerType: BannerType) {
        if (initialized) return
        // The format is read once, at setup; later changes to the initializer's value do not reach
        // this loader.
        val adFormat = getMaxInitializer().adFormat.value

        logger.log("[AdBannerNativeLoader][initIfNeeded] adId=$adUnitId, type=$bannerType, format=$adFormat")
        this.adUnitId = adUnitId

        this.bannerType = bannerType
        this.adFormat = adFormat
        loader = MaxNativeAdLoader(adUnitId, context)

        runScoped {
            // SDK callbacks cannot suspend, so each one launches a coroutine in scope to emit its
            // event.
            loader.setNativeAdListener(object : MaxNativeAdListener() {
                override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
                    scope.launch { events.emit(BannerAdLoaded(CustomAdData(ad, AdData(ad)))) }
                }

                override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                    scope.launch { events.emit(BannerAdLoadError(MaxAdError(error))) }
                }

                override fun onNativeAdClicked(ad: MaxAd) {
                    scope.launch { events.emit(ClickEvent(ad)) }
                }
            })
        }

        // The flag is set last, so if setup throws, the next call runs it again.
        initialized = true
    }
}
