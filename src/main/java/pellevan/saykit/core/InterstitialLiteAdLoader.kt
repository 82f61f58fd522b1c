/*
 * Loads and shows a MAX interstitial and reports load and reload outcomes as AdEvents.
 * loadAdInternal collects the first event from InterstitialResultFlow, which starts
 * AdLoadStartLambda on collection, and returns its AdInfo only if that event is AdLoaded,
 * otherwise null. The reload callbacks update loadedAd and forward an event to the given channel.
 */
package pellevan.saykit.core

import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxInterstitialAd
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onStart

internal class InterstitialLiteAdLoader(context: AppContext) :
    InterstitialAdBase(context = context), InterstitialLoadable {

    override val tag = "AdInterstitialLiteLoader"
    val adEvents = MutableSharedFlow<AdEvent>()
    override val adType: AdType = AdType.Interstitial
    var interstitialAd: MaxInterstitialAd? = null
    var job: Job? = null

    override suspend fun loadAdInternal(): AdInfo? {
        host.logger.info("[${tag}][loadAd]")
        return InterstitialResultFlow(adEvents.onStart(AdLoadStartLambda(this)))
            .first()
            .let { it as? AdLoaded }
            ?.adData
    }

    override suspend fun showAdInternal(adId: String) {
        // Suspends until the activity flow yields an activity; host.network must be an
        // ActivityProvider or the cast throws.
        val activity = ActivityAwaiter.await((host.network as ActivityProvider).activityFlow)
        // If no interstitial exists yet, nothing is shown.
        interstitialAd?.showAd(null, adId, activity)
    }

    fun onAdReloaded(scope: ProducerScope<AdEvent>, expiredAd: MaxAd?, newAd: MaxAd?) {
        host.logger.info("[${tag}][onAdReloaded] expiredAd=${expiredAd}, newAd=${newAd}")
        val newAdData = AdData(newAd)
        val oldAdInfo = loadedAd
        val currentTime = host.currentDuration.value
        // With existing info, the new ad is merged into it at the current time; otherwise fresh
        // info is created from the new ad alone.
        val newAdInfo = if (oldAdInfo != null) {
            AdInfo.merge(oldAdInfo, newAdData, currentTime)
        } else {
            createAdInfo(newAdData)
        }
        loadedAd = newAdInfo

        // trySend does not suspend; an event the channel cannot accept is not delivered.
        scope.trySend(AdReloadedEvent(oldAdInfo, newAdInfo))
    }

    fun onAdReloadFailed(channel: SendChannel<AdEvent>, error: MaxAdError, oldAdInfo: AdInfo) {
        host.logger.error("[${tag}][onAdReloadFailed] error=${error}, oldAdInfo=${oldAdInfo}")
        // Clearing the loaded ad makes readyAd null until a later load.
        loadedAd = null
        channel.trySend(AdReloadFailedEvent(error, oldAdInfo))
    }

    /** The loaded ad, while MAX holds it ready. */
    val readyAd get() = loadedAd?.takeIf { interstitialAd?.isReady == true }
}
