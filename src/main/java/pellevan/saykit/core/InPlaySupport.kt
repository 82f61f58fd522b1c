package pellevan.saykit.core

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/*
 * The in-play ads' slices of AppContext, their events and results, and the view that shows one.
 */

/** What the in-play loader works with. */
interface InPlayDependencies {
    val logger: LogSink
    val context: android.content.Context
    val currentDuration: pellevan.shared.platform.CurrentDuration
    val timeDiffer: pellevan.shared.common.TimeDiffer
}

/** Everything the in-play controller works with (it serves them from its host). */
interface InPlayControllerDependencies {
    val scope: kotlinx.coroutines.CoroutineScope
    val context: android.content.Context
    val logger: LogSink
    val inPlayAdLoader: AdCache
    val activityFetcher: ActivityFetcher
    val settings: SettingsProvider
    val dispatchers: NotificationConfig
    val systemInfo: pellevan.shared.platform.SystemInfo
}

/** The in-play cache: it loads one native ad at a time. */
interface AdCache {
    /** Keeps the cache filling once the loader has its ad unit. */
    suspend fun initCacheIfNeeded(placement: String)
    suspend fun load(): AbstractHolder
}

interface InPlayLoader : AdCache

typealias AdFailed = InPlayAdFailed
typealias AdFetchStarted = InPlayAdFetchStarted
internal typealias LoadSucceeded = InPlayAdLoadResult.LoadSucceeded
internal typealias LoadFailed = InPlayAdLoadResult.LoadFailed
typealias AdInPlayAction = suspend AdInPlayController.() -> Unit

sealed class InPlayAdEvent
object InPlayAdFetchStarted : InPlayAdEvent() {
    override fun toString() = "InPlayAdFetchStarted"
}
class InPlayAdLoaded(@JvmField val ad: AdImpression, val duration: Duration) : InPlayAdEvent() {
    val seconds: Long get() = duration.inWholeSeconds
}

class InPlayAdImpression(@JvmField val ad: AdImpression, val duration: Duration) : InPlayAdEvent() {
    val seconds: Long get() = duration.inWholeSeconds
}

class InPlayAdClicked(@JvmField val ad: AdImpression) : InPlayAdEvent()
class InPlayAdError(@JvmField val error: MaxAdError) : InPlayAdEvent()
class InPlayAdFailed(@JvmField val message: String) : InPlayAdEvent()

internal sealed class InPlayAdLoadResult : AbstractHolder() {
    class LoadSucceeded(val ads: InPlayLoadData) : InPlayAdLoadResult()
    class LoadFailed(val error: MaxAdError) : InPlayAdLoadResult()
}

/** A cached in-play ad: its data, its view, and the loaders it came from. */
internal class InPlayLoadData(
    val data: AdImpression,
    val view: MaxNativeAdView,
    val loader: InPlayAdLoader,
    val maxLoader: MaxNativeAdLoader,
) {
    val loadedAt: Duration = loader.currentDuration.value
}

/** The best-paying cached ad first. */
internal class AdSortComparator : Comparator<InPlayLoadData> {
    override fun compare(a: InPlayLoadData, b: InPlayLoadData) = b.data.revenue.compareTo(a.data.revenue)
}

/** Sets the loader's native ad listener, which passes its callbacks on as in-play events. */
internal class InitLambda(private val owner: InPlayAdLoader) : suspend () -> Unit {
    override suspend fun invoke() {
        val scope = ServiceLocator.appContext.scope
        owner.loader.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(view: MaxNativeAdView?, ad: MaxAd) {
                val loaded = InPlayAdLoaded(AdData(ad), owner.timeDiffer.getDiff(owner.elapsed))
                scope.launch { owner.adEvents.emit(loaded) }
            }

            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                scope.launch { owner.adEvents.emit(InPlayAdError(MaxAdError(error))) }
            }

            override fun onNativeAdClicked(ad: MaxAd) {
                scope.launch { owner.adEvents.emit(InPlayAdClicked(AdData(ad))) }
            }
        })
    }
}

/** Starts the native load once the result is being collected. */
internal class InPlayStartLambda(
    private val owner: InPlayAdLoader,
    private val view: MaxNativeAdView,
) : suspend (FlowCollector<InPlayAdEvent>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<InPlayAdEvent>) = owner.loader.loadAd(view)
}

/** The events that end a load: loaded or failed. */
@Suppress("FunctionName")
internal fun InPlayResultFlow(events: Flow<InPlayAdEvent>): Flow<InPlayAdEvent> =
    events.filter { it is InPlayAdLoaded || it is InPlayAdError }

internal val AdInPlayController.dependencies: AppContext get() = host

internal suspend fun AdInPlayController.mainDispatchAction(action: AdInPlayAction) = action()

internal suspend fun AdInPlayController.runInContext(action: AdInPlayAction) = dispatchAction(action)

/** Fills the cache unless it is already filling. */
internal fun AdInPlayController.loadIfNeededAsync() {
    if (started.compareAndSet(false, true)) scope.launch { loadIfNeeded() }
}

/**
 * Shows the best cached ad: its view in a card of [AdInPlayController.adSize] centred on the
 * placement's position, over the current activity; then the cache refills.
 */
internal class ShowAdIfCachedCoroutine(private val controller: AdInPlayController) {
    suspend fun run() = with(controller) {
        val item = items.value.firstOrNull() ?: return
        val activity = host.activityFetcher.currentActivity.value ?: return
        items.value = items.value - item
        val card = CardView(activity).apply {
            addView(item.view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            x = (positionX - adSize / 2).toFloat()
            y = (positionY - adSize / 2).toFloat()
        }
        activity.findViewById<ViewGroup>(android.R.id.content)
            ?.addView(card, FrameLayout.LayoutParams(adSize, adSize, Gravity.TOP or Gravity.START))
        cardView = card
        visibility.value = true
        events.tryEmit(InPlayAdImpression(item.data, host.timeDiffer.getDiff(item.loadedAt)))
        loadIfNeededAsync()
    }
}

/** Waits until the shown ad is to be hidden (e.g. premium), then removes its card. */
internal class HideAdCoroutine(private val controller: AdInPlayController) {
    suspend fun run() = with(controller) {
        visibility.first { !it }
        cardView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        cardView = null
    }
}

/** Forwards each in-play event to the manager that logs it. */
internal class InPlayEventHandler(private val manager: DelegatingInPlayAdManager) : suspend (InPlayAdEvent) -> Unit {
    override suspend fun invoke(event: InPlayAdEvent) = manager.handleAdEvent(event)
}

/** Premium hides the shown in-play ad. */
internal class InPlayPremiumHandler(private val manager: DelegatingInPlayAdManager) : suspend (Boolean) -> Unit {
    override suspend fun invoke(premium: Boolean) {
        if (premium) (manager.adBridge as AdInPlayController).visibility.value = false
    }
}

/**
 * Starts the in-play ads once MAX is up: the loader takes the in-play ad unit, its events reach
 * the controller's, and the cache fills.
 */
internal suspend fun MaxInitializer.startInPlayAds() {
    val app = ServiceLocator.appContext
    app.inPlayAdLoader.init(inplayAdUnitId ?: return)
    app.scope.launch(start = CoroutineStart.UNDISPATCHED) { EventForwardLambda(app.adInPlayController)() }
    app.adInPlayController.loadIfNeededAsync()
}
