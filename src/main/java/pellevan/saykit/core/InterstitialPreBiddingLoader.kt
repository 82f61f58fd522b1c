/*
 * Interstitial loader for the pre-bidding path. Each init creates a MAX interstitial and feeds its
 * events through a producer into a shared flow, and each load waits on that flow for its first
 * result. Reload callbacks replace the stored ad info and report both the old and the new info
 * downstream.
 */
package pellevan.saykit.core

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxInterstitialAd
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

internal class InterstitialPreBiddingLoader(context: AppContext) : PreBiddingLoaderBase(context), AdLoader4 {

    override val tag: String = "AdInterstitialPreBiddingLoader"

    override val adType: AdType = AdType.Interstitial

    private var interstitialAd: MaxInterstitialAd? = null

    /**
     * No replay and a single buffer slot that drops the oldest event, so emit never suspends, and
     * events emitted while nothing collects are lost.
     */
    val adEvents = MutableSharedFlow<AdEvent>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    private var loadJob: Job? = null

    override fun initInternal(adUnitId: String) {
        val ad = MaxInterstitialAd(adUnitId, androidContext)
        // This extra parameter switches off the SDK's automatic retries for the ad.
        ad.setExtraParameter("disable_auto_retries", "true")

        // Cancelling the previous job stops an old ad's events from reaching adEvents after a
        // re-init.
        loadJob?.cancel()

        // UNDISPATCHED starts the collection on the calling thread at once instead of waiting for
        // the scope's dispatcher.
        loadJob = context.scope.launch(start = CoroutineStart.UNDISPATCHED) {
            channelFlow {
                InterstitialPreBidEventsProducer(ad, this@InterstitialPreBiddingLoader).produce(this)
            }
                .onEach {
                    adEvents.emit(it)
                }
                .collect()
        }
        this.interstitialAd = ad
    }

    override suspend fun show(placement: String) {
        val activity: Activity = context.activityProvider.activity.await()
        // The call still waits for an activity, but shows nothing if init has not yet created an
        // ad.
        interstitialAd?.showAd(null, placement, activity)
    }

    override suspend fun loadInternal(): AdInfo? {
        context.logger.info("[$tag][loadAd]")
        // The load starts once this collector has subscribed, so a fast result is not lost.
        val events = adEvents
            .onStart { loadWhenSubscribed(context.scope, adEvents) { interstitialAd?.loadAd() } }
        // Only a first event of type AdLoaded yields an ad; any other first result returns null.
        val event = AdLoadResultFlow(events).first()
        return if (event is AdLoaded) {
            event.ad
        } else {
            null
        }
    }

    override fun isReady(): Boolean {
        // False until initInternal has created an ad.
        return interstitialAd?.isReady == true
    }

    fun onAdReloaded(
        producer: ProducerScope<AdEvent>,
        expiredAd: MaxAd,
        newAd: MaxAd
    ) {
        context.logger.info("[$tag][onAdReloaded] expiredAd=$expiredAd, newAd=$newAd")

        // The info is built from newAd. Any stored info is updated with currentDuration, and
        // without one, fresh info is created.
        val expiredAdData = AdData(newAd)
        val oldAdInfo = adInfo

        val newAdInfo = if (oldAdInfo != null) {
            AdInfo.update(oldAdInfo, expiredAdData, context.currentDuration.value)
        } else {
            createAdInfo(expiredAdData)
        }

        this.adInfo = newAdInfo
        // The event carries the previous info, which is null when none was stored.
        producer.trySend(AdReloadedEvent(oldAdInfo, newAdInfo))
    }

    fun onAdReloadFailed(producer: SendChannel<AdEvent>, error: MaxAdError, oldAdInfo: AdInfo) {
        context.logger.warning("[$tag][onAdReloadFailed] error=$error, oldAdInfo=$oldAdInfo")
        // Clearing adInfo makes the next reload create fresh info instead of updating the failed
        // one.
        this.adInfo = null
        producer.trySend(AdReloadFailedEvent(error, oldAdInfo))
    }

    override fun onReloadFailed(channel: SendChannel<AdEvent>, error: MaxAdError, old: AdInfo) = onAdReloadFailed(channel, error, old)
}
