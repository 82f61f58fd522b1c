/*
 * Loads native in-play ads through MAX. init creates the native ad loader once and runs
 * InitLambda. load then inflates the ad layout, binds its views and records the start time. It
 * waits for the first result event on the shared flow and maps a loaded event to a LoadSucceeded
 * holder and an error to LoadFailed. init must finish before load, which otherwise throws. The
 * four dependency properties forward to the wrapped AppContext.
 */
package pellevan.saykit.core

import android.content.Context
import android.view.LayoutInflater
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import kotlin.time.Duration
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onSubscription
import pellevan.saykit.R
import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.CurrentDuration

internal class InPlayAdLoader(private val delegate: AppContext) : InPlayLoader, InPlayDependencies {
    override val logger: LogSink
        get() {
            return delegate.logger
        }

    override val context: Context
        get() {
            return delegate.context
        }

    override val currentDuration: CurrentDuration
        get() {
            return delegate.currentDuration
        }

    override val timeDiffer: TimeDiffer
        get() {
            return delegate.timeDiffer
        }

    // Moment at which the latest load was started
    internal var elapsed: Duration = Duration.ZERO
    private var loaded: Boolean = false
    internal lateinit var loader: MaxNativeAdLoader
    /**
     * With no replay, an emitted event reaches only collectors already subscribed, so load starts
     * the request only after its own subscription exists.
     */
    internal val adEvents = MutableSharedFlow<InPlayAdEvent>()

    suspend fun init(adUnitId: String) {
        // Once init has completed, repeat calls return at once, so only one loader is created per
        // instance.
        if (this.loaded) {
            return
        }
        MethodLogger.log(logger, "AdInPlayLoader", "initIfNeeded", "adId=$adUnitId")
        this.loader = MaxNativeAdLoader(adUnitId, context)
        CoroutineHelper.runWith(
            owner = null,
            lambda = InitLambda(this)
        )
        // Set only after InitLambda returns, so load is rejected until initialization has
        // finished.
        this.loaded = true
    }

    override suspend fun load(): AbstractHolder {
        if (!this.loaded) {
            throw IllegalStateException("[AdInPlayLoader] Loader is not initialized. Call initIfNeeded() first")
        }
        MethodLogger.log(logger, "AdInPlayLoader", "load", null)
        // A new view is inflated on each load without a parent, so each result carries its own
        // view tree.
        val inflated = LayoutInflater.from(context).inflate(R.layout.sk_ad_in_play_view, null, false)
        val builtBinder = MaxNativeAdViewBinder.Builder(inflated)
            .setIconImageViewId(R.id.sk_icon_image)
            .setTitleTextViewId(R.id.sk_title_text)
            .setOptionsContentViewGroupId(R.id.sk_options_view)
            .setBodyTextViewId(R.id.sk_body_text)
            .setAdvertiserTextViewId(R.id.sk_advertiser_text)
            .setCallToActionButtonId(R.id.sk_cta_button)
            .build()
        val nativeAdView = MaxNativeAdView(builtBinder, context)

        // Taken before the request starts, so later time differences measure from the load's
        // start.
        this.elapsed = currentDuration.value
        adEvents.emit(AdFetchStarted)
        // Only the first event decides the result. InPlayStartLambda runs once collection has subscribed.
        val first = InPlayResultFlow(
            adEvents.onSubscription(
                InPlayStartLambda(this, nativeAdView)
            )
        ).first()
        val loadEvent: AbstractHolder
        if (first is InPlayAdLoaded) {
            loadEvent = LoadSucceeded(
                InPlayLoadData(
                    first.ad,
                    nativeAdView,
                    this,
                    loader
                )
            )
        } else if (first is InPlayAdError) {
            loadEvent = LoadFailed(first.error)
        } else {
            // An event here that is neither loaded nor error is a broken invariant and ends load
            // with an exception.
            throw IllegalStateException("Unexpected event: $first")
        }
        MethodLogger.log(logger, "AdInPlayLoader", "load", "result = $first")
        return loadEvent
    }

    override suspend fun initCacheIfNeeded(placement: String) {
        // Does nothing before init; afterwards it asks the shared in-play controller to load if
        // needed, without waiting.
        if (loaded) ServiceLocator.appContext.adInPlayController.loadIfNeededAsync()
    }
}
