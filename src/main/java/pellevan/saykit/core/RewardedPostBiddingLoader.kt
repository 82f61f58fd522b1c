/*
 * Loads and shows AppLovin MAX rewarded ads for post-bidding at a given price floor. initLoader
 * creates the MAX ad and turns its callbacks into a channel flow that is logged and dispatched by
 * a job on the parent scope. It replaces any earlier dispatch job. loadAtFloor puts the floor on
 * the ad as an extra parameter, waits for the first event from adFlow through LoadResultFlow, and
 * returns ad info only for a LoadedEvent. The reload and reload-failure handlers update currentAd
 * and forward events to the producer's channel.
 */
package pellevan.saykit.core

import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxRewardedAd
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

internal class RewardedPostBiddingLoader(
    context: AppContext,
) : PostBiddingLoaderBase(context), RewardedCallbackSource {
    /**
     * Created with no replay or buffer, so events emitted while loadAtFloor is not collecting are
     * not seen by it.
     */
    val adFlow = MutableSharedFlow<LoaderEvent>()

    var rewardedAd: MaxRewardedAd? = null
    override val label = "AdRewardedPostBiddingLoader"
    var job: Job? = null
    override val adType: AdType = AdType.Rewarded

    override fun isReady(): Boolean = rewardedAd?.isReady == true

    override suspend fun loadAtFloor(floor: Float): AdInfo? {
        parent.logger.log("[$label][loadAd] floor=$floor")
        // While rewardedAd is null this call is skipped, so the floor takes effect only after
        // initLoader has run.
        rewardedAd?.setExtraParameter("jC7Fp", floor.asString)

        val result = LoadResultFlow(adFlow.onStart { LoadStartLambda(this@RewardedPostBiddingLoader) })
            .first()

        // Any first event other than LoadedEvent makes the load return null.
        return when (result) {
            is LoadedEvent -> result.adInfo
            else -> null
        }
    }

    override fun initLoader(adUnitId: String): Any {
        val ad = MaxRewardedAd.getInstance(adUnitId, androidContext)

        ad.setExtraParameter(
            "disable_auto_retries",
            "true"
        )

        val callbacks = channelFlow {
            RewardedPostBidEventsProducer(ad, this@RewardedPostBiddingLoader).produce(this)
        }.onEach {
            RewardedEventLogLambda(this@RewardedPostBiddingLoader)(it)
        }

        // Cancelling the previous job stops dispatching callbacks from an ad created by an earlier
        // initLoader call.
        job?.cancel()
        // UNDISPATCHED starts the job in the calling thread right away, so dispatching has begun
        // before initLoader returns.
        job = parent.scope.launch(start = CoroutineStart.UNDISPATCHED) {
            DispatchLambda(callbacks, this@RewardedPostBiddingLoader)
        }

        rewardedAd = ad
        return Unit
    }

    override suspend fun showLoaded(placement: String) {
        // Suspends until an activity is available, because showing needs one.
        val activity = ActivityAwaiter.awaitActivity(provider = (parent.activityHolder as ActivityProvider).currentActivity)

        rewardedAd?.showAd(
            null,
            placement,
            activity
        )
    }

    fun onAdReloaded(
        scope: ProducerScope<LoaderEvent>,
        expiredAd: MaxAd?,
        newAd: MaxAd?
    ) {
        parent.logger.log("[$label][onAdReloaded] expiredAd=$expiredAd, newAd=$newAd")
        val newAdData = AdData(newAd)
        val oldAdInfo = this.currentAd
        val currentTime = parent.currentDuration.value

        // A new AdInfo is derived from the previous one, using the new ad data and the current
        // time. A fresh AdInfo is created only when there is no previous ad.
        val newAdInfo = if (oldAdInfo != null) {
            AdInfo.withAd(oldAdInfo, newAdData, currentTime)
        } else {
            createAdInfo(newAdData)
        }

        this.currentAd = newAdInfo

        // trySend does not suspend. If the channel cannot take the event, it is not delivered, and
        // the callback is never blocked.
        scope.trySend(
            AdReloadedEvent(
                oldAdInfo,
                newAdInfo,
            )
        )
    }

    fun onAdReloadFailed(
        flow: SendChannel<LoaderEvent>,
        error: MaxAdError,
        adInfo: AdInfo,
    ) {
        parent.logger.warn("[$label][onAdReloadFailed] error=$error, oldAdInfo=$adInfo")

        // Clearing currentAd means the next onAdReloaded builds a fresh AdInfo instead of deriving
        // one from the failed ad.
        this.currentAd = null

        flow.trySend(
            AdReloadFailedEvent(
                error,
                adInfo,
            )
        )
    }

    public override val logTag get() = label

    /** The container, as the event logger reads it. */
    val services: SubLoaderDeps get() = parent

    /**
     * An expiry goes through the same path as a reload, with the same state update and the same
     * AdReloadedEvent.
     */
    fun onExpired(scope: ProducerScope<LoaderEvent>, expiredAd: MaxAd?, newAd: MaxAd?) = onAdReloaded(scope, expiredAd, newAd)

    /**
     * Sends reload failures to onAdReloadFailed, which clears currentAd and forwards the error.
     */
    override fun onReloadFailed(channel: SendChannel<AdEvent>, error: MaxAdError, old: AdInfo) = onAdReloadFailed(channel, error, old)
}
