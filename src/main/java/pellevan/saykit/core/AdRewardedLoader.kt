package pellevan.saykit.core

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxRewardedAd
import kotlin.math.min
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * The rewarded waterfall: the live loaders' steps (LoaderConfig), each a MAX rewarded ad loaded
 * down its floors, tried in order; its events go to [reloadSignals] with those of the post-bid
 * and pre-bid loaders; mediation reads it as a MediationRewardedLoader. Other names: RewardedAdPool,
 * RewardedAds.
 */
internal class AdRewardedLoader(app: AppContext) : MediationRewardedLoader {
    override val deps = FullscreenLoaderDeps(app)
    val dependencies get() = deps
    val logger get() = deps.logger

    val adInfos = mutableMapOf<String, AdInfo>()
    val rewardedAds = mutableMapOf<String, MaxRewardedAd>()
    override val maxAds: Map<String, LoadedAd> get() = rewardedAds.mapValues { (_, ad) -> MaxAdState(ad::isReady) }

    /** The reason the next show gives (AdDisplayedEvent). */
    var selectionReason: AdCallback? = null
    var currentFloor: Float? = null

    /** The code of the last network error retried (ChannelRewardedAdListener). */
    var lastRetriedErrorCode: Int? = null

    /** The back-off stage of network errors. */
    var loadAttempt = 1
    var loadStartedAt = Duration.ZERO
    var loadJob: Job? = null
    var loaderIndex = 0
    var floorStepIndex = 0
    var waterfallSteps: List<AdLoader> = emptyList()
    var loadInProgress = false
    override var preBidAwaitDone = false
    var preBidStartedAt = Duration.ZERO

    /** Set while the post-bid loader's load runs (RewardedPostBidLoadAttempt). */
    var externalLoadersStarted = false
    private var initialized = false

    /** The APS bid of the Amazon slot, asked once; each MAX ad takes it as a local extra. */
    var amazonBid: AmazonBid? = null

    val adEvents = MutableSharedFlow<AdEvent>()

    /** Every rewarded event: the waterfall's and the external loaders'. */
    val reloadSignals = MutableSharedFlow<AdEvent>(extraBufferCapacity = 16)

    override val events = reloadSignals.filterIsInstance<AdLoaded>().map { WaterfallEvent(it.ad.ad, "rewarded_waterfall") }

    suspend fun initIfNeeded(amazonSlotId: String?, postAdUnitId: String?, preAdUnitId: String?) {
        if (initialized) return
        initialized = true
        logger.log("[AdRewardedLoader][initIfNeeded] amazon=$amazonSlotId, post=$postAdUnitId, pre=$preAdUnitId")
        waterfallSteps = deps.loaderConfig.getLoaders(AdType.Rewarded)
        amazonBid = amazonSlotId?.let { deps.amazonAds.loadRewarded(it) }
        // Subscribed at once, so no event of the first load is missed.
        deps.scope.launch(start = CoroutineStart.UNDISPATCHED) { adEvents.onEach(rewardedEventLambda(this@AdRewardedLoader)).collect(reloadSignals) }
        // The external loaders: their events join the waterfall's, and the post-bid one follows
        // the post-bid state of live updates.
        deps.scope.launch(start = CoroutineStart.UNDISPATCHED) { deps.rewardedPostBidding.adFlow.collect(reloadSignals) }
        // Unconfined: the pre-bid loader's flow keeps one event, so each is taken as it comes.
        deps.scope.launch(Dispatchers.Unconfined) { RewardedPreBidEventForwarder(this@AdRewardedLoader)() }
        deps.scope.launch(start = CoroutineStart.UNDISPATCHED) { collectStates() }
        deps.rewardedPostBidding.initIfNeeded(postAdUnitId)
        deps.rewardedPreBidding.initIfNeeded(preAdUnitId)
    }

    fun load() = loadNextAd()

    /** Loads the current step at its current floor (after the step's delay). */
    fun loadNextAd() {
        val unit = waterfallSteps.getOrNull(loaderIndex) ?: return
        loadInProgress = true
        currentFloor = unit.floors?.getOrNull(floorStepIndex)
        loadStartedAt = deps.currentDuration.value
        val ad = rewardedAds.getOrPut(unit.unitId) { createAd(unit.unitId) }
        loadJob?.cancel()
        loadJob = deps.scope.launch { RewardedLoadLambda(this@AdRewardedLoader, unit, ad, currentFloor).run() }
    }

    private fun createAd(unitId: String) = MaxRewardedAd.getInstance(unitId, deps.androidContext).also { ad ->
        ad.setExtraParameter("disable_auto_retries", "true")
        amazonBid?.localExtra?.let { ad.setLocalExtraParameter(it.first, it.second) }
        // Unconfined: the listeners are set before the first load.
        deps.scope.launch(Dispatchers.Unconfined) {
            channelFlow<AdEvent> { RewardedWaterfallEventsProducer(ad, this@AdRewardedLoader)(this) }.collect { adEvents.emit(it) }
        }
    }

    /** A network error's retry after [delaySeconds]. */
    suspend fun retryLoad(delaySeconds: Double) {
        delay(delaySeconds.seconds)
        loadNextAd()
    }

    /**
     * The wait before the next retry, and one more step of the back-off: loadAttempt starts at 1,
     * and attempts 1, 2, 4, 8, 16, 32 wait 0, 0.25, 0.75, 1.75, 3.75, 7.75 s; 64 gives 15.75,
     * capped at 10. A load that fills starts it over.
     */
    fun nextBackoffSeconds(): Double {
        val waitSeconds = min((loadAttempt - 1) * 0.5 / 2, 10.0)
        // Doubling stops once the cap is reached, so the wait stays at 10 s.
        if (waitSeconds < 10.0) loadAttempt *= 2
        return waitSeconds
    }

    /** A load that gave up loads again after the back-off of network errors (ChannelRewardedAdListener). */
    suspend fun retryAfterBackoff() = retryLoad(nextBackoffSeconds())

    /** The plain failure path: the next floor of the step, or, after the last, the end of this load. */
    fun onAdLoadFailed(producerScope: ProducerScope<AdEvent>, adUnitId: String?, error: MaxError) {
        val floors = waterfallSteps.getOrNull(loaderIndex)?.floors
        if (floors != null && floorStepIndex < floors.size - 1) {
            floorStepIndex++
            load()
            return
        }
        floorStepIndex = 0
        loadInProgress = false
        producerScope.trySend(AdLoadRetryEvent(MaxAdError(error), deps.timeDiffer.getDiff(loadStartedAt), true))
    }

    fun createAdInfo(adData: AdData) = AdInfo(
        adData,
        DefaultAdUnit(loaderIndex),
        loadStartedAt,
        deps.currentDuration.value,
        currentFloor,
        floorStepIndex,
        deps.loaderConfig.srvRewardedPayload,
    )

    fun getOrCreateAdInfo(adData: AdData, methodName: String): AdInfo = adInfos[adData.adUnitId] ?: run {
        val message = "[AdRewardedLoader][$methodName] adInfo not found for id=${adData.adUnitId}, creating fallback"
        logger.warning(message)
        deps.analytics.track("sk_warning", extra = message)
        createAdInfo(adData)
    }

    fun clearOutdatedAds() {
        adInfos.keys.filter { rewardedAds[it]?.isReady != true }.forEach { adInfos.remove(it) }
    }

    fun onAdReloaded(scope: ProducerScope<AdEvent>, expiredAd: MaxAd, newAd: MaxAd) {
        val old = adInfos[expiredAd.adUnitId]
        val adInfo = if (old != null) AdInfo.update(old, AdData(newAd), deps.currentDuration.value) else createAdInfo(AdData(newAd))
        adInfos[newAd.adUnitId] = adInfo
        scope.trySend(AdReloadedEvent(old, adInfo))
    }

    /**
     * Starts the external loaders once the waterfall has an ad: the post-bid loader (above the ad's
     * price, as often as the post-bid state allows, retried with back-off) and the pre-bid loader.
     */
    fun loadExternalLoaders(adInfo: AdInfo) {
        val completed = Ref.BooleanRef()
        deps.scope.launch { AdUtils.retryWithBackoff(EXTERNAL_RETRY_LIMIT, 0.0) { RewardedPostBidLoadAttempt(this@AdRewardedLoader, adInfo, completed).invoke() } }
        val preBidding = deps.rewardedPreBidding
        if (preBidding.readyAd == null) deps.scope.launch { preBidding.loadAd() }
    }

    /** A new post-bid state: the external loaders try again for the best waterfall ad. */
    fun reloadBestAd() {
        adInfos.values.filter { rewardedAds[it.ad.adUnitId]?.isReady == true }.maxByOrNull { it.ad.revenue }?.let { loadExternalLoaders(it) }
    }

    /** The ready ads of the external loaders (post-bid, then pre-bid). */
    fun externalAds() = listOfNotNull(deps.rewardedPostBidding.readyAd, deps.rewardedPreBidding.readyAd)

    /** Shows [ad] through the loader it came from. */
    suspend fun show(ad: AdInfo, callback: AdCallback?, placement: String) {
        selectionReason = callback
        val maxAd = rewardedAds[ad.ad.adUnitId]
        if (maxAd != null && maxAd.isReady && ad.adUnitType is DefaultAdUnit) {
            maxAd.showAd(null, placement, ActivityAwaiter.await(deps.activities))
        } else if (ad.adUnitType == PostBidding) {
            deps.rewardedPostBidding.show(placement, callback, ad.isCrossAdUnitFallback)
        } else if (ad.adUnitType == PreBidding.instance) {
            deps.rewardedPreBidding.showAd(placement, callback, ad.isCrossAdUnitFallback)
        } else {
            deps.analytics.track("sk_error", extra = "Can’t find actual rewarded loader for adUnit=${ad.ad.adUnitId}")
        }
    }
}

/** A waterfall step waits this long before it loads; the live loaders give no delay. */
internal val AdLoader.delayMillis: Long get() = 0L
