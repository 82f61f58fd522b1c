/*
 * Loads and shows AppLovin MAX interstitials at a given floor. initLoader creates the ad and
 * launches a job over its logged event channelFlow, and loadAtFloor waits for the first load
 * result on adEvents. interstitialAd stays null until initLoader runs, so the ?. calls skip it.
 * onAdReloaded replaces the shared currentAd and onAdReloadFailed clears it.
 */
package pellevan.saykit.core

import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxInterstitialAd

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

import pellevan.shared.util.asString

internal class InterstitialPostBiddingLoader(context: AppContext) : PostBiddingLoaderBase(context), PostBiddingAdLoader {

    val tag: String = "AdInterstitialPostBiddingLoader"

    private val format: AdType = AdType.Interstitial

    private var loadJob: Job? = null
    var interstitialAd: MaxInterstitialAd? = null
    /**
     * With no replay or buffer, emit suspends until every subscriber takes the event, and an event
     * emitted with no subscriber is lost.
     */
    val adEvents: MutableSharedFlow<AdEvent> = MutableSharedFlow()

    override val logTag: String
        get() = tag
    override val adType: AdType
        get() = format
    override fun isReady(): Boolean
        = interstitialAd?.isReady() ?: false

    override suspend fun loadAtFloor(floor: Float): AdInfo? {
        parent.getLogger().log("[${tag}][loadAd] floor=${floor}")
        interstitialAd?.setExtraParameter("jC7Fp", floor.asString)
        val flow = adEvents.onStart(OnStartLambda(this))
        // Any first event other than AdLoaded yields null.
        val event = AdLoadResultFlow(flow).first()
        return if (event is AdLoaded) event.info else null
    }

    override fun initLoader(adUnitId: String): Any {
        val activeAd = MaxInterstitialAd(adUnitId, androidContext)
        activeAd.setExtraParameter("disable_auto_retries", "true")
        val flow = channelFlow<AdEvent> { InterstitialPostBidEventsProducer(activeAd, this@InterstitialPostBiddingLoader).produce(this) }.onEach(PostBiddingEventLogger(this))
        // Cancelling first keeps a single collecting job when initLoader runs again.
        loadJob?.cancel()
        // UNDISPATCHED runs the block on this thread until its first suspension, which happens
        // before interstitialAd is assigned.
        loadJob = parent.getScope().launch(start = CoroutineStart.UNDISPATCHED, block = LaunchAdLambda(flow, this))
        interstitialAd = activeAd
        return Unit
    }

    override suspend fun showLoaded(placement: String) {
        val fetcher = parent.getSettings() as ActivityFetcher
        // The cast throws unless settings is an ActivityFetcher.
        val activity = ActivityAwaiter.await(fetcher.source)
        interstitialAd?.showAd(null, placement, activity)
    }

    fun onAdReloaded(scope: ProducerScope<AdEvent>, expiredAd: MaxAd?, newAd: MaxAd?) {
        parent.getLogger().log("[${tag}][onAdReloaded] expiredAd=${expiredAd}, newAd=${newAd}")
        val newAdData = AdData(newAd)
        val expiredAdInfo = currentAd
        val loadDuration = parent.getCurrentDuration().value
        // A prior ad is turned into the new AdInfo by withReloadedAd with the elapsed duration;
        // with none, a fresh one is built.
        val adInfo = if (expiredAdInfo != null) AdInfo.withReloadedAd(expiredAdInfo, newAdData, loadDuration) else createAdInfo(newAdData)
        currentAd = adInfo
        val event = AdReloadedEvent(expiredAdInfo, adInfo)
        scope.trySend(event)
    }

    fun onAdReloadFailed(channel: SendChannel<AdEvent>, error: MaxAdError, oldAdInfo: AdInfo) {
        parent.getLogger().logError("[${tag}][onAdReloadFailed] error=${error}, oldAdInfo=${oldAdInfo}")
        // After a failure, the next reload starts from a fresh AdInfo.
        currentAd = null
        val event = AdReloadFailedEvent(error, oldAdInfo)
        channel.trySend(event)
    }

    override fun onReloadFailed(channel: SendChannel<AdEvent>, error: MaxAdError, old: AdInfo) = onAdReloadFailed(channel, error, old)
}
