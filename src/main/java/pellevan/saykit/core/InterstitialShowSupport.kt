package pellevan.saykit.core

import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter

/** What InterstitialPresenter takes from the container. */
internal interface PresenterServices {
    val logger: LogSink
    val eventLogger: EventTracker
    val scope: CoroutineScope
    val interstitialLoader: AdInterstitialLoader
    val remoteConfigManager: RemoteConfigProvider
    val maxInitializer: MaxInitializer
    val host: PresenterHost
}

internal class PresenterDeps(private val app: AppContext) : PresenterServices {
    override val logger: LogSink get() = app.logger
    override val eventLogger: EventTracker get() = app.eventTracker
    override val scope get() = app.scope
    override val interstitialLoader: AdInterstitialLoader get() = app.interstitialLoader
    override val remoteConfigManager = RemoteConfigProvider()
    override val maxInitializer: MaxInitializer get() = app.maxInitializer
    override val host = PresenterHost(app)
}

/** The presenter's view of the container: the loader, the overlay and the Activity. */
internal class PresenterHost(private val app: AppContext) {
    val interstitialLoader: AdInterstitialLoader get() = app.interstitialLoader
    val fullscreenController: FullScreenOverlayController get() = app.overlayController()
    val activities: StateFlow<Activity?> get() = app.activityTracker().activity
}

/** The interstitial chain's contract (a marker). */
internal interface AdInterstitialContract

internal val RemoteConfigProvider.data get() = config

/** Shows [ad] through the interstitial loader (ShowAdJob). */
internal fun ShowAdLambda(owner: MaxInitializer, ad: AdInfo, callback: AdCallback, placement: String, reload: Boolean): suspend CoroutineScope.() -> Unit =
    { ShowAdJob(owner, ad, callback, placement, reload).run() }

/** A chain of several ads refills the interstitial pool while it shows. */
internal fun PreloadAdsLambda(owner: InterstitialPresenter): suspend CoroutineScope.() -> Unit = { owner.interstitialLoader.load() }

/** Waits for the Activity the overlay goes on: the ad's own, the next to resume after the one the show starts on. */
internal fun LoadPrimaryLambda(owner: InterstitialPresenter): suspend CoroutineScope.() -> Activity = {
    val under = owner.host.activities.value
    ActivityAwaiter.await(owner.host.activities.filter { it !== under })
}


/** AdInfo and AdData under the presenter's names. */
internal val AdInfo.mediationId get() = adUnitType
internal val AdInfo.adSource get() = ad
internal val AdInfo.data get() = ad
internal val AdInfo.chain get() = _multiAdInfo
internal var AdInfo.multiAdInfo: AdConfigData?
    get() = _multiAdInfo
    set(value) { _multiAdInfo = value }
internal fun AdData.weight() = getRevenueMicros()
internal val AdData.id get() = adUnitId
