/*
 * Loads and shows AppLovin MAX rewarded ads and turns SDK callbacks into AdEvent values on a
 * shared flow. initInternal creates the ad and starts a collector that forwards producer events
 * into events. loadInternal waits on that flow for the first loaded or failed result.
 */
package pellevan.saykit.core

import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxRewardedAd
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

internal class RewardedPreBiddingLoader(
    context: AppContext
) : PreBiddingLoaderBase(context), PreBiddingLoader {
    private var rewardedAd: MaxRewardedAd? = null
    private var reloadJob: Job? = null
    override val loggerTag: String = "AdRewardedPreBiddingLoader"
    /**
     * With no replay and a one-slot buffer that drops the oldest value, events emitted while
     * nobody collects are lost, so a waiter must subscribe before the load starts.
     */
    val events = MutableSharedFlow<AdEvent>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    override fun initInternal(adUnitId: String) {
        val rewardedAd = MaxRewardedAd.getInstance(adUnitId, androidContext)
        rewardedAd.setExtraParameter("disable_auto_retries", "true");
        val reloads = channelFlow {
            RewardedPreBidEventsProducer(rewardedAd, this@RewardedPreBiddingLoader)(this)
        }.onEach { event ->
            events.emit(event)
        }
        // Cancelling the earlier collector stops a second init from leaving two producers
        // forwarding events.
        reloadJob?.cancel()
        reloadJob = context.coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
            reloads.collect()
        }
        this.rewardedAd = rewardedAd
    }

    override suspend fun show(bidInfo: String) {
        val activityFetcher = context.activityFetcher
        val activity = ActivityAwaiter.await(activityFetcher.flow)
        // Before initInternal, rewardedAd is null and nothing is shown, although the activity is
        // still awaited.
        rewardedAd?.showAd(null, bidInfo, activity)
    }

    override suspend fun loadInternal(): MaxAdError? {
        context.logger.i("[$loggerTag][loadAd]")
        // onStart starts the load only once the subscription exists, so the result cannot be
        // missed. A LoadFailedEvent gives its error, and a successful load gives null.
        val event = events.onStart {
            sendEvent(AdLoadingEvent)
        }.filterIsInstance<LoadedOrFailedEvent>().first()
        return (event as? LoadFailedEvent)?.error
    }

    override val isReady: Boolean
        get() = rewardedAd?.isReady ?: false

    override val adType: AdType
        get() = AdType.Rewarded

    fun onAdReloaded(
        scope: ProducerScope<AdEvent>,
        expiredAd: MaxAd,
        newAd: MaxAd,
    ) {
        context.logger.i("[$loggerTag][onAdReloaded] expiredAd=$expiredAd, newAd=$newAd")
        val newAdData = AdData(newAd)
        val oldAdInfo = adInfo
        val currentDuration = context.currentDuration
        // If adInfo exists, it is updated with the new ad and the current duration; otherwise a
        // fresh AdInfo is created from the ad data.
        val newAdInfo = oldAdInfo?.update(newAdData, currentDuration) ?: createAdInfo(newAdData)
        adInfo = newAdInfo
        scope.trySend(AdReloadedEvent(oldAdInfo, newAdInfo))
    }

    fun onAdReloadFailed(
        channel: SendChannel<AdEvent>,
        error: MaxAdError,
        oldAdInfo: AdInfo,
    ) {
        context.logger.w("[$loggerTag][onAdReloadFailed] error=$error, oldAdInfo=$oldAdInfo")
        // Clearing adInfo means the next successful reload creates a new AdInfo instead of
        // updating the old one.
        this.adInfo = null
        channel.trySend(AdReloadFailedEvent(error, oldAdInfo))
    }

    override val tag get() = loggerTag

    /** Starts a load; its result comes as an event. */
    private fun sendEvent(event: AdLoadingEvent) = loadWhenSubscribed(scope, events) { rewardedAd?.loadAd() }

    override fun onReloadFailed(channel: SendChannel<AdEvent>, error: MaxAdError, old: AdInfo) = onAdReloadFailed(channel, error, old)
}
