/*
 * Loads and holds up to two banner ads, one from a base unit and one from a bidding unit, and
 * reports each step as an event. initIfNeeded picks the unit ids, initializes the loaders and
 * opens loadState. Only after that does loadIfNeeded launch a coroutine in the shared scope, which
 * repeats loadIfNeededBlock under retryWithBackoff until a base banner exists. Base loads use an
 * optional floor scaled by a coefficient and fall back once to no floor. Bidding loads step
 * through the waterfall floors only when a base banner is present. The two stored banners are read
 * and written under lock, while the flags are plain fields.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.CurrentDuration
import kotlin.math.pow
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Each dependency property it exposes (logger, scope, waterfall and the rest) forwards to
 * dependencies, so the methods here reach shared services through this.
 */
internal class AdBannerLoadController(
    private val baseType: AdType,
    private val biddingType: AdType,
    private val baseUnitSource: AdUnitLoader,
    private val biddingUnitSource: AdUnitLoader,
    private val dependencies: AppContext,
): AdBannerHost, AdBannerDependencies {
    /**
     * Set on the first initIfNeeded call even when that call returns early for empty ids, so later
     * calls are ignored whatever ids they carry.
     */
    private var initialized = false
    /**
     * True while loadIfNeededBlock runs and false between retry attempts; loadIfNeeded skips while
     * it is set.
     */
    private var loading = false
    /**
     * Set only once a base unit id is chosen; until then loadIfNeeded returns at once.
     */
    private var ready = false
    /**
     * True only when a bidding id exists and the floor list was non-empty at init; it gates every
     * bidding load.
     */
    private var hasFloors = false

    private var baseBanner: BannerAd? = null
    private var biddingBanner: BannerAd? = null

    /**
     * The latest launched load; each loadIfNeeded that passes its checks cancels and replaces it.
     */
    private var loadJob: Job? = null

    /**
     * Kept across loadIfNeeded calls that pass a null floor; cleared after a retryable failure of
     * a floored base load.
     */
    private var baseFloor: Float? = null
    /**
     * Multiplier on baseFloor; null counts as 1 when the floor is computed.
     */
    private var floorCoefficient: Float? = null

    /**
     * Fetch, load-result and load-error events all go out through this one stream.
     */
    private val loadRequests = dependencies.bannerComponent.events

    /**
     * Guards only baseBanner and biddingBanner; the flags and floors are not locked.
     */
    private val lock = Object()

    // Becomes non-null once loading may start; may carry an Amazon bid for the base banner
    private val loadState = MutableStateFlow<Any?>(null)

    private suspend fun trackFetchEvent(
        adUnitId: String,
        type: AdType,
        floor: Float? = null,
        floorIndex: Int? = null,
        floorCoefficient: Float? = null
    ) {
        logger.log("[AdBannerLoadController][trackFetchEvent] adUnitId=$adUnitId, type=$type, floor=$floor, floorIndex=$floorIndex, floorCoefficient=$floorCoefficient")

        // Callers await this emit before starting the load it describes.
        loadRequests.emitSuspending(FetchEvent(adUnitId, type, floor, floorIndex, floorCoefficient))
    }

    // Repeats the block until it succeeds, waiting 2, 4, 8, 16, 16... seconds between attempts
    private suspend fun retryWithBackoff(block: suspend () -> Boolean) {
        var level = 0
        // No wait before the first attempt, and the loop ends only on success, so the coroutine
        // runs until a base banner loads or the job is cancelled.
        while (true) {
            if (block()) break
            level = minOf(4, level + 1)
            delay(2.0.pow(level).toInt().toDuration(DurationUnit.SECONDS))
        }
    }

    fun loadIfNeeded(floor: Float?, floorCoefficient: Float?) {
        logger.log("[AdBannerLoadController][loadIfNeeded][${baseType.value}] baseFloor=$floor, floorCoefficient=$floorCoefficient")

        // Skipping here is why initIfNeeded must have found a base unit id before any load can
        // start.
        if (!ready) return

        if (loading) {
            logger.log("[AdBannerLoadController][loadIfNeeded][${baseType.value}] Skip: load already in progress")
            return
        }

        // If only the base banner is held, a new job still runs so the bidding banner can be
        // fetched.
        if (getBaseBanner() != null && getBiddingBanner() != null) {
            logger.log("[AdBannerLoadController][loadIfNeeded][${baseType.value}] Skip: ad already loaded")
            return
        }

        // A non-null floor replaces both values, even with a null coefficient. For example, (0.5,
        // 2) then (null, 3) keeps 0.5 and 2.
        if (floor != null) {
            baseFloor = floor
            this.floorCoefficient = floorCoefficient
        }

        // Because loading is false between attempts, this cancel usually hits a job waiting in its
        // backoff delay; the new job tries again at once.
        loadJob?.cancel()

        loadJob = scope.launch {
            retryWithBackoff { loadIfNeededBlock() }
        }
    }

    /**
     * Matches by ad unit id and checks both slots, so both are cleared if both match; no new load
     * is started here.
     */
    fun clearLoadedBanner(adId: String) {
        logger.log("[AdBannerLoadController][clearLoadedBanner] adId=$adId")

        if (getBaseBanner()?.ad?.adUnitId == adId) {
            logger.log("[AdBannerLoadController][clearLoadedBanner] Cleared $baseType")
            synchronized(lock) {
                baseBanner = null
            }
        }

        if (getBiddingBanner()?.ad?.adUnitId == adId) {
            logger.log("[AdBannerLoadController][clearLoadedBanner] Cleared $biddingType")
            setBiddingBanner(null)
        }
    }

    /**
     * The base banner is loaded first so the bidding load can know whether to use floors. Only the
     * base result decides the return value, so a bidding failure alone never causes a retry.
     */
    private suspend fun loadIfNeededBlock(): Boolean {
        loading = true

        if (ready && getBaseBanner() == null) {
            val start = currentDuration.value
            val banner = loadBaseBanner()

            if (banner != null) {
                // Measured from before loadBaseBanner, so it includes waiting for loadState, the
                // fetch event and any no-floor retry.
                val duration = timeDiffer.getDiff(start)

                loadRequests.emitSuspending(
                    BannerLoadResult(
                        adInfo = banner.ad,
                        duration = duration,
                        type = banner.type,
                        floor = banner.floor,
                        floorIndex = banner.floorIndex,
                        floorCoefficient = banner.floorCoefficient,
                        had = getBiddingBanner() != null
                    )
                )
            }

            synchronized(lock) {
                // Stored even when null, so a failed load leaves the slot empty for the next
                // attempt.
                baseBanner = banner
            }
        }

        if (hasFloors && getBiddingBanner() == null) {
            val start = currentDuration.value
            // With no base banner, the bidding unit gets one unfloored load instead of the floor
            // walk.
            val banner = loadBiddingBanner(useFloors = getBaseBanner() != null)

            if (banner != null) {
                val duration = timeDiffer.getDiff(start)

                loadRequests.emitSuspending(
                    BannerLoadResult(
                        adInfo = banner.ad,
                        duration = duration,
                        type = banner.type,
                        floor = banner.floor,
                        floorIndex = banner.floorIndex,
                        floorCoefficient = banner.floorCoefficient,
                        had = getBaseBanner() != null
                    )
                )
            }

            setBiddingBanner(banner)
        }

        loading = false

        return getBaseBanner() != null
    }

    fun setBiddingBanner(banner: BannerAd?) {
        synchronized(lock) {
            biddingBanner = banner
        }
    }

    override val maxInitializer: MaxInitializer
        get() = dependencies.maxInitializer

    fun getBaseBanner(): BannerAd? {
        synchronized(lock) {
            return baseBanner
        }
    }

    fun getBiddingBanner(): BannerAd? {
        synchronized(lock) {
            return biddingBanner
        }
    }

    /**
     * NativeBidding reads the native floor list and every other type the banner list; callers cast
     * each element to Number.
     */
    private fun getFloors(): List<Any>? {
        return if (biddingType == AdType.NativeBidding) {
            waterfall.nativeFloors
        } else {
            waterfall.bannerFloors
        }
    }

    suspend fun initIfNeeded(adIds: List<String>?, amazonAdId: String?) {
        if (initialized) return
        initialized = true

        logger.log("[AdBannerLoadController][initIfNeeded] adIds=$adIds, amazonAdId=$amazonAdId")

        if (adIds.isNullOrEmpty()) return

        // More than two ids are reported as an sk_error with the ids serialized to JSON, but init
        // goes on using only the first and last ids.
        if (adIds.size > 2) {
            analytics.logEvent(
                event = "sk_error",
                errorMessage = SkKitJson.serializer.toJsonTree(adIds, FloorListTypeToken().type).toString(),
                type = baseType.value
            )
        }

        // A missing floor list is reported here but does not stop init; the bidding unit is then
        // left uninitialized.
        if (adIds.size > 1) {
            val floors = getFloors()
            if (floors.isNullOrEmpty()) {
                analytics.logEvent(
                    event = "sk_error",
                    errorMessage = "floor list is empty",
                    type = baseType.value
                )
            }
        }

        // With several ids the last one is the base unit and the first one the bidding unit
        val baseUnitId = if (adIds.size > 1) adIds.lastOrNull() else adIds.firstOrNull()
        // Example: ids ["a", "b"] give base "b" and bidding "a"; ["a"] gives base "a" and no
        // bidding unit.
        val biddingUnitId = if (adIds.size > 1) adIds.firstOrNull() else null
        if (baseUnitId == null) {
            logger.warn("[AdBannerLoadController][initIfNeeded] baseUnitId = null")
            return
        }

        // Set before the loaders are initialized and before loadState is filled, so a load
        // launched meanwhile waits inside loadBaseBanner.
        ready = true
        baseUnitSource.initIfNeeded(baseUnitId, baseType)

        if (biddingUnitId != null) {
            val floors = getFloors()

            if (!floors.isNullOrEmpty()) {
                hasFloors = true
                biddingUnitSource.initIfNeeded(biddingUnitId, biddingType)
            }
        }

        if (amazonAdId == null) {
            // On a MutableStateFlow, tryEmit just sets the value, so waiting loads proceed without
            // a bid.
            loadState.tryEmit(Unit)
        } else {
            runSafely {
                // A null bid is stored as Unit so waiters still proceed, just without a bid.
                loadState.value = requestAmazonBid(amazonAdId) ?: Unit
            }
            // So does a bid request that failed.
            loadState.compareAndSet(null, Unit)
        }
    }

    private suspend fun loadBaseBanner(): BannerAd? {
        // Suspends until initIfNeeded has filled loadState; only an AmazonBid value is passed on,
        // and Unit means no bid.
        val state = loadState.filterNotNull().first()

        val adUnitId = baseUnitSource.adUnitId

        // Example: baseFloor 0.5 with coefficient 2 gives 0.5 × 2 × 1000 = 1000; with a null
        // coefficient it gives 500.
        val floor = baseFloor?.let {
            val coefficient = floorCoefficient ?: 1f
            it * coefficient * 1000
        }

        val start = currentDuration.value

        trackFetchEvent(adUnitId, baseType, floor = floor, floorCoefficient = floorCoefficient)
        val result = baseUnitSource.load(floor, state as? AmazonBid)
        logger.log("[AdBannerLoadController][loadBaseBanner][$baseType] load result=$result")

        when (result) {
            is LoadSuccess -> {
                val coefficient = floorCoefficient
                result.banner.floor = floor
                // floorIndex stays null because the base floor does not come from the floor list.
                result.banner.floorIndex = null
                result.banner.floorCoefficient = coefficient

                return result.banner
            }
            is LoadFailure -> {
                val duration = timeDiffer.getDiff(start)

                trackLoadErrorEvent(
                    error = result.error,
                    duration = duration,
                    adUnitId = adUnitId,
                    type = baseType,
                    floor = floor,
                    floorCoefficient = floorCoefficient
                )

                // Returns null when the error is not retryable or when no floor was used, since
                // there is no floor to drop.
                if (!result.error.isRetryable || baseFloor == null) {
                    return null
                }

                // Retry once without a floor
                baseFloor = null
                // Clearing both makes this and every later base load unfloored until loadIfNeeded
                // passes a new floor.
                floorCoefficient = null

                val startRetry = currentDuration.value

                trackFetchEvent(adUnitId, baseType)

                // Reuses the same bid state as the first attempt.
                val retryResult = baseUnitSource.load(null, state as? AmazonBid)
                logger.log("[AdBannerLoadController][loadBaseBanner][$baseType] load result=$retryResult")

                return when (retryResult) {
                    is LoadSuccess -> retryResult.banner
                    is LoadFailure -> {
                        val durationRetry = timeDiffer.getDiff(startRetry)

                        trackLoadErrorEvent(
                            error = retryResult.error,
                            duration = durationRetry,
                            adUnitId = adUnitId,
                            type = baseType
                        )

                        null
                    }
                }
            }
        }
    }

    // Without floors a single load is made; otherwise each floor is tried in order until one loads
    private suspend fun loadBiddingBanner(useFloors: Boolean): BannerAd? {
        // With no floor list, no bidding load is made at all, in either mode.
        val floors = getFloors() ?: return null
        val adUnitId = biddingUnitSource.adUnitId

        if (!useFloors) {
            val start = currentDuration.value

            trackFetchEvent(adUnitId, biddingType)

            // An unfloored bidding load never carries a bid.
            val result = biddingUnitSource.load(null, null)
            logger.log("[AdBannerLoadController][loadBiddingBanner][$biddingType] load result=$result")

            return when (result) {
                is LoadSuccess -> result.banner
                is LoadFailure -> {
                    val duration = timeDiffer.getDiff(start)

                    trackLoadErrorEvent(
                        error = result.error,
                        duration = duration,
                        adUnitId = adUnitId,
                        type = biddingType
                    )

                    null
                }
            }
        } else {
            // Floors are tried in list order and the first success wins. An empty list returns
            // null without any load. Example: [3, 1.5] tries 3 at index 0, then 1.5 at index 1.
            floors.forEachIndexed { idx, floorRaw ->
                val floor = (floorRaw as Number).toFloat()
                val start = currentDuration.value

                trackFetchEvent(adUnitId, biddingType, floor = floor, floorIndex = idx)
                val result = biddingUnitSource.load(floor, null)
                logger.log("[AdBannerLoadController][loadBiddingBanner][$biddingType] load result=$result")

                when (result) {
                    is LoadSuccess -> {
                        result.banner.floor = floor
                        result.banner.floorIndex = idx
                        // A null coefficient marks that the floor came straight from the list.
                        result.banner.floorCoefficient = null

                        return result.banner
                    }

                    is LoadFailure -> {
                        val duration = timeDiffer.getDiff(start)

                        trackLoadErrorEvent(
                            error = result.error,
                            duration = duration,
                            adUnitId = adUnitId,
                            type = biddingType,
                            floor = floor,
                            floorIndex = idx
                        )
                    }
                }
            }

            return null
        }
    }

    private suspend fun trackLoadErrorEvent(
        error: MaxAdError,
        duration: Duration,
        adUnitId: String,
        type: AdType,
        floor: Float? = null,
        floorIndex: Int? = null,
        floorCoefficient: Float? = null
    ) {
        logger.log("[AdBannerLoadController][trackLoadErrorEvent] error=$error, duration=$duration, adUnitId=$adUnitId, type=$type, floor=$floor, floorIndex=$floorIndex, floorCoefficient=$floorCoefficient")

        // Emitted after the load has already failed, so it never delays the load itself.
        loadRequests.emitSuspending(LoadErrorEvent(error, duration, adUnitId, type, floor, floorIndex, floorCoefficient))
    }

    override val logger: LogSink
        get() = dependencies.logger

    override val analytics: Analytics
        get() = dependencies.analytics

    override val currentDuration: CurrentDuration
        get() = dependencies.currentDuration

    override val timeDiffer: TimeDiffer
        get() = dependencies.timeDiffer

    override val scope: CoroutineScope
        get() = dependencies.scope

    override val waterfall: BannerFloorSource
        get() = dependencies.waterfall

    override val adsService: AmazonAdManager
        get() = dependencies.adsService

    /** Waits for the running load (with its retries) to end. */
    suspend fun awaitLoaded() {
        // Returns at once when nothing was launched; otherwise it returns only after a base banner
        // loads or the job is cancelled.
        loadJob?.join()
    }
}
