package pellevan.saykit.core

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import pellevan.shared.util.asString

/**
 * The interstitial waterfall: a MAX interstitial per ad unit of the live loaders (LoaderConfig),
 * each loaded down its floors; the ad units are tried in order. Its events go to [loadEvents]
 * with those of the post-bid, pre-bid and lite loaders; mediation reads it as a
 * MediationInterstitialLoader. Other name: InterstitialAdHandler.
 */
internal class AdInterstitialLoader(app: AppContext) : MediationInterstitialLoader {
    val context = FullscreenLoaderDeps(app)
    override val deps get() = context

    var adUnitIds: List<String> = emptyList()
    var adUnitIndex = 0

    /** The floor step of the current ad unit. */
    var attempt = 0

    /** The back-off stage of network errors (InterstitialAdListener). */
    var stage = 1

    /** The code of the last network error retried (InterstitialAdListener). */
    var lastRetriedErrorCode: Int? = null
    var loading = false
    var preBidDone = false
    var lastRequestTime = Duration.ZERO
    var lastLoadStartTime = Duration.ZERO
    var currentFloor: Float? = null
    var loadJob: Job? = null
    var lastShowSource: AdCallback? = null
    var showCount = 0
    val adInfoById = mutableMapOf<String, AdInfo>()
    val maxAds = mutableMapOf<String, MaxInterstitialAd>()
    private var initialized = false

    /** The APS bid of the Amazon slot, asked once; each MAX ad takes it as a local extra. */
    var amazonBid: AmazonBid? = null

    val adEvents = MutableSharedFlow<AdEvent>()

    /** Every interstitial event: the waterfall's and the external loaders'. */
    val loadEvents = MutableSharedFlow<AdEvent>(extraBufferCapacity = 16)

    /** The waterfall's loaded ads (not the external loaders'), as mediation reports them. */
    override val events = flow<AdInfo> { loadEvents.filterIsInstance<AdLoaded>().collect { InterstitialWaterfallFilterCollector(this, context.maxInitializer).emit(it.ad) } }
        .map { WaterfallEvent(it.ad, "interstitial_waterfall") }

    override val loadedAds: Map<String, LoadedAd> get() = maxAds.mapValues { (_, ad) -> MaxAdState(ad::isReady) }

    /** Pre-bidding runs once the waterfall has loaded, and for a cross-ad-unit show. */
    override fun isPreBiddingAllowed(crossAdUnit: Boolean) = crossAdUnit || preBidDone

    suspend fun initIfNeeded(amazonSlotId: String?, postAdUnitId: String?, preAdUnitId: String?, liteAdUnitId: String?) {
        if (initialized) return
        initialized = true
        context.logger.log("[AdInterstitialLoader][initIfNeeded] amazon=$amazonSlotId, post=$postAdUnitId, pre=$preAdUnitId, lite=$liteAdUnitId")
        adUnitIds = context.loaderConfig.getLoaders(AdType.Interstitial).map { it.unitId }
        amazonBid = amazonSlotId?.let { context.amazonAds.loadInterstitial(it) }
        // Subscribed at once, so no event of the first load is missed.
        context.scope.launch(start = CoroutineStart.UNDISPATCHED) { adEvents.collect { InterstitialEventLogger(this@AdInterstitialLoader).log(it) } }
        context.scope.launch(start = CoroutineStart.UNDISPATCHED) { FlowForwarder(this@AdInterstitialLoader).forward() }
        // The external loaders: their events join the waterfall's, and the post-bid one follows
        // the post-bid state of live updates.
        context.scope.launch(start = CoroutineStart.UNDISPATCHED) { InterstitialPostBidEventRelay(this@AdInterstitialLoader).relay() }
        // Unconfined: the pre-bid loader's flow keeps one event, so each is taken as it comes.
        context.scope.launch(Dispatchers.Unconfined) { context.preBiddingLoader.adEvents.collect(loadEvents) }
        context.scope.launch(start = CoroutineStart.UNDISPATCHED) { InterstitialPostBidStateObserver(this@AdInterstitialLoader).run() }
        context.scope.launch(start = CoroutineStart.UNDISPATCHED) { context.liteLoader.adEvents.collect(loadEvents) }
        context.postBiddingLoader.initIfNeeded(postAdUnitId)
        context.preBiddingLoader.initIfNeeded(preAdUnitId)
        context.liteLoader.initIfNeeded(liteAdUnitId)
    }

    /** Loads the current ad unit at its current floor. */
    fun load() {
        val unitId = adUnitIds.getOrNull(adUnitIndex) ?: return
        loading = true
        currentFloor = floors()?.getOrNull(attempt)
        lastLoadStartTime = context.currentDuration.value
        val ad = maxAds.getOrPut(unitId) { createAd(unitId) }
        ad.setExtraParameter("jC7Fp", currentFloor?.asString)
        ad.loadAd()
    }

    private fun floors() = context.loaderConfig.getLoaders(AdType.Interstitial).getOrNull(adUnitIndex)?.floors

    private fun createAd(unitId: String) = MaxInterstitialAd(unitId, context.androidContext).also { ad ->
        ad.setExtraParameter("disable_auto_retries", "true")
        amazonBid?.localExtra?.let { ad.setLocalExtraParameter(it.first, it.second) }
        // Unconfined: the listeners are set before the first load.
        context.scope.launch(Dispatchers.Unconfined) {
            channelFlow<AdEvent> { InterstitialWaterfallEventsProducer(ad, this@AdInterstitialLoader)(this) }.collect { adEvents.emit(it) }
        }
    }

    /** The plain failure path: the next floor of the ad unit, or, after the last, the end of this load. */
    fun onAdLoadFailed(producer: ProducerScope<AdEvent>, adUnitId: String?, error: MaxError) {
        val floors = floors()
        if (floors != null && attempt < floors.size - 1) {
            attempt++
            load()
            return
        }
        attempt = 0
        loading = false
        producer.trySend(AdLoadRetryEvent(MaxAdError(error), context.timeDiffer.getDiff(lastLoadStartTime), true))
    }

    fun createAdInfo(adData: AdData) = AdInfo(
        adData,
        DefaultAdUnit(adUnitIndex),
        lastLoadStartTime,
        context.currentDuration.value,
        currentFloor,
        attempt,
        context.loaderConfig.srvInterstitialPayload,
    )

    fun getOrCreateAdInfo(adData: AdData, methodName: String): AdInfo = adInfoById[adData.adUnitId] ?: run {
        val message = "[AdInterstitialLoader][$methodName] adInfo not found for id=${adData.adUnitId}, creating fallback"
        context.logger.warning(message)
        context.eventSender.track("sk_warning", extra = message)
        createAdInfo(adData)
    }

    /** Drops the ads MAX no longer holds ready. */
    fun clearOutdatedAds() {
        adInfoById.keys.filter { maxAds[it]?.isReady != true }.forEach { adInfoById.remove(it) }
    }

    /** MAX replaced an expired ad with [newAd]. */
    fun onAdReloaded(scope: ProducerScope<AdEvent>, expiredAd: MaxAd, newAd: MaxAd) {
        val old = adInfoById[expiredAd.adUnitId]
        val adInfo = if (old != null) AdInfo.update(old, AdData(newAd), context.currentDuration.value) else createAdInfo(AdData(newAd))
        adInfoById[newAd.adUnitId] = adInfo
        scope.trySend(AdReloadedEvent(old, adInfo))
    }

    /**
     * Starts the external loaders once the waterfall has an ad to compare with: the post-bid loader
     * (above the ad's price, as often as the post-bid state allows, retried with back-off) and the
     * pre-bid loader, once pre-bidding is allowed.
     */
    fun loadExternalLoaders(adInfo: AdInfo) {
        val postBidding = context.postBiddingLoader
        context.scope.launch {
            var retry = false
            AdUtils.retryWithBackoff(EXTERNAL_RETRY_LIMIT, 0.0) {
                if (!postBidding.canLoadAd(adInfo, retry)) return@retryWithBackoff true
                (postBidding.load(adInfo, retry) != null).also { retry = true }
            }
        }
        val preBidding = context.preBiddingLoader
        if (isPreBiddingAllowed(false) && preBidding.readyAd == null) context.scope.launch { preBidding.loadAd() }
        val lite = context.liteLoader
        if (lite.mayLoad(adInfoById.values + adInfo)) context.scope.launch { lite.loadAd() }
    }

    /** The ready ads of the external loaders (post-bid, pre-bid while pre-bidding is allowed, lite). */
    fun externalAds(crossAdUnit: Boolean = false) = listOfNotNull(
        context.postBiddingLoader.readyAd,
        context.preBiddingLoader.readyAd?.takeIf { isPreBiddingAllowed(crossAdUnit) },
        context.liteLoader.readyAd,
    )

    /** Shows [ad] through the loader it came from. */
    suspend fun show(ad: AdInfo, callback: AdCallback?, placement: String, reload: Boolean) {
        lastShowSource = callback
        showCount++
        val maxAd = maxAds[ad.ad.adUnitId]
        if (maxAd != null && maxAd.isReady && ad.adUnitType is DefaultAdUnit) {
            maxAd.showAd(null, placement, ActivityAwaiter.await(context.activities))
        } else if (ad.adUnitType == PostBidding) {
            context.postBiddingLoader.show(placement, callback, ad.isCrossAdUnitFallback)
        } else if (ad.adUnitType == PreBidding.instance) {
            context.preBiddingLoader.showAd(placement, callback, ad.isCrossAdUnitFallback)
        } else if (ad.adUnitType == LiteAdUnit.INSTANCE) {
            context.liteLoader.showAd(placement, callback ?: PlacementReason(placement), ad.isCrossAdUnitFallback)
        } else {
            context.eventSender.track("sk_error", extra = "Can’t find actual interstitial loader for adUnit=${ad.ad.adUnitId}")
        }
    }
}

internal typealias InterstitialAdHandler = AdInterstitialLoader

/** The longest wait (s) between the tries of an external loader's load (AdUtils.retryWithBackoff). */
internal const val EXTERNAL_RETRY_LIMIT = 10.0

/** A MAX ad as the ready checks read it. */
internal class MaxAdState(private val ready: () -> Boolean) : LoadedAd {
    override val isReady get() = ready()
}

/** AdInfo of an ad MAX reloaded: the same slot with the new ad, loaded at [now]. */
fun AdInfo.Companion.update(old: AdInfo, adData: AdData, now: Duration) = old.copy(ad = adData, loadEndTime = now)
