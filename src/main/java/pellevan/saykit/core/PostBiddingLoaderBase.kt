/*
 * Base for post-bidding ad loaders that load an ad against a floor taken from an already loaded
 * source ad. updateConfig sets the limits and mode, initIfNeeded must succeed once before
 * canLoadAd or load do anything, canLoadAd decides whether a load may start, and load computes the
 * floor and hands it to the subclass's loadAtFloor. The held currentAd is set by onLoaded and
 * cleared by onClosed, clearOutdatedAd or a refused show; while it is set, load returns it instead
 * of loading.
 */
package pellevan.saykit.core

import kotlin.time.Duration

/**
 * SubLoaderDeps members are delegated to parent, and logger is also overridden below to call
 * parent.
 */
internal abstract class PostBiddingLoaderBase(protected val parent: SubLoaderDeps) : PostBiddingAdLoader, SubLoaderDeps by parent {

    protected abstract val logTag: String
    protected abstract val adType: AdType

    /**
     * Maximum number of load calls per sequence; it stays null until updateConfig runs.
     */
    protected var loadTimes: Int? = null
    protected var loadMode: LoadMode? = null
    protected var postBiddingCoefficient: Float? = null
    /**
     * Lets canLoadAd pass even when loadTimes is null or 0; load clears it, so it covers at most
     * the next load.
     */
    protected var forceTry: Boolean = false
        private set

    protected var sourceAd: AdInfo? = null
    protected var floor: Float? = null
    /**
     * Counts load calls since the last non-retry load: load resets it to 0 and then increments, so
     * a first attempt leaves it at 1.
     */
    protected var retryCount: Int = 0
        private set

    /**
     * Set only when initIfNeeded gets a non-null id; until then canLoadAd returns false and load
     * returns null.
     */
    private var initialized: Boolean = false
    protected var showCallback: AdCallback? = null
    protected var currentAd: AdInfo? = null

    protected var loadStartedAt: Duration = Duration.ZERO
    protected var loadEndedAt: Duration = Duration.ZERO

    protected abstract suspend fun loadAtFloor(floor: Float): AdInfo?
    protected abstract suspend fun showLoaded(id: String)

    protected abstract fun initLoader(id: String): Any

    /**
     * Copies the current floor, coefficient and timing into the AdInfo, so it must run after load
     * and onLoaded have set them.
     */
    protected fun createAdInfo(adData: AdData) = AdInfo(
        ad = adData,
        adSource = PostBidding,
        loadStartedAt = loadStartedAt,
        loadEndedAt = loadEndedAt,
        floor = floor,
        postBiddingCoefficient = postBiddingCoefficient
    )

    /**
     * With no held ad, logs a warning and an sk_warning event and returns a new AdInfo that is not
     * stored in currentAd.
     */
    protected fun getOrCreateAdInfo(adData: AdData, methodName: String): AdInfo {
        return currentAd ?: run {
            val message = "[$logTag][$methodName] adInfo not found for id=${adData.id}, creating fallback"
            logger().warning(message)
            analytics().logEvent(name = "sk_warning", extra = message)
            createAdInfo(adData = adData)
        }
    }

    override fun logger(): Logger = parent.logger()

    fun updateConfig(config: PostBidConfig) {
        logger().debug("[$logTag][updateConfig] config=$config")

        loadTimes = config.loadTimes
        loadMode = config.loadMode
        postBiddingCoefficient = config.coef
        forceTry = ResultCodes.isOk(config.forceTryFlag)
    }

    fun clearOutdatedAd() {
        // A held ad is dropped only when the loader reports not ready; a ready loader keeps it.
        if (isReady().not() && currentAd != null) {
            val adId = currentAd?.ad?.id
            logger().warning("[$logTag][clearOutdatedAdIfAny] Removing ad=$adId since loader is not ready")
            currentAd = null
        }
    }

    suspend fun initIfNeeded(maxAdId: String?) {
        logger().debug("[$logTag][initIfNeeded] maxAdId=$maxAdId")
        // A null id returns before initialized is set, so a later call with an id can still
        // initialize; initLoader runs at most once.
        val id = maxAdId ?: return
        if (initialized) return
        initialized = true
        initLoader(id)
    }

    fun reportExternalError(error: MaxAdError) {
        // value is the seconds since loadStartedAt; mode is 0 for interstitials and 1 for every
        // other ad type.
        analytics().logEvent(
            name = "sk_external_ad_error",
            value = (timeDiffer.getDiff(loadStartedAt)).inWholeSeconds.toInt(),
            mode = if (adType == AdType.Interstitial) 0 else 1,
            count = 0,
            extra = errorToString(error.error),
            context = sourceAd?.let { AdUtils.buildAdJsonWithDefaults(it) }
        )
    }

    suspend fun load(sourceAd: AdInfo, retry: Boolean): AdInfo? {
        if (!initialized) {
            return null
        }

        logger().debug("[$logTag][load] sourceAd=$sourceAd")

        // A non-retry load starts a new sequence; retries keep counting toward loadTimes.
        if (!retry) retryCount = 0

        if (currentAd != null) {
            logger().debug("[$logTag][load] skip loading, ad is already loaded")
            return currentAd
        }

        this.sourceAd = sourceAd
        forceTry = false
        retryCount++
        loadStartedAt = currentDuration.value
        // The floor is the source ad's revenue as a CPM (per 1000 impressions). For example, a
        // revenue of 0.01 with multiplier 1.5 gives 15. A null multiplier counts as 1.
        floor = sourceAd.ad.revenue.toFloat() * (postBiddingCoefficient ?: 1f) * 1000
        return loadAtFloor(floor!!)
    }

    /**
     * Checks in this order: initialized, no held ad, forceTry or nonzero loadTimes, retry limit,
     * load mode. Example with loadTimes 2: the first load leaves retryCount at 1, a retry passes
     * (1 < 2) and loads, and the next retry is refused (2 < 2 is false).
     */
    fun canLoadAd(sourceAd: AdInfo, retry: Boolean): Boolean {
        if (!initialized) {
            return false
        }

        if (currentAd != null) {
            logger().debug("[$logTag][canLoadAd] Ad is already loaded; skipping load attempt")
            return false
        }

        // A null loadTimes (no post-bid state yet) blocks it as 0 does.
        if (forceTry || (loadTimes ?: 0) != 0) {
            // load
        } else {
            logger().debug("[$logTag][canLoadAd] Initial load attempt not allowed (forceTry=$forceTry, loadTimes=$loadTimes)")
            return false
        }

        if (retry) {
            if (retryCount < loadTimes!!) {
                // continue
            } else {
                logger().debug("[$logTag][canLoadAd] Retry limit reached (retryCount=$retryCount, loadTimes=$loadTimes); skipping further retries")
                return false
            }
        }

        // NetworkAlways always allows a load, AgrForDefaultAd allows it only when the source ad
        // came from a DefaultAdUnit, and any other or null mode refuses.
        return when (loadMode) {
            LoadMode.NetworkAlways -> true

            LoadMode.AgrForDefaultAd -> sourceAd.adUnitType is DefaultAdUnit

            else -> false
        }
    }

    suspend fun show(
        placement: String,
        callback: AdCallback?,
        isCrossAdUnitFallback: Boolean
    ) {
        val adInfo = currentAd
        // The cross-ad-unit flag is written to the held ad even when the show is refused below.
        adInfo?.isCrossAdUnitFallback = isCrossAdUnitFallback
        if (isReady() && adInfo != null) {
            // The callback is kept for displayInfo, and the loader factory builds the id passed to
            // showLoaded from the placement and the ad's floor.
            showCallback = callback
            showLoaded(
                loaderFactory().create(
                    placement,
                    adInfo.floor,
                    null
                )
            )
        } else {
            logger().warning("[$logTag][show] Ad is not ready, placement=$placement")
            analytics().logEvent(name = "sk_error", extra = "Can’t find actual post bid ${adType.asText()} loader for adUnit=${currentAd?.ad?.id}")
            // A refused show also discards the held ad, so a later canLoadAd can pass its held-ad
            // check.
            currentAd = null
        }
    }

    /** The container as the post-bid loaders take it (AppContext). */
    constructor(app: AppContext) : this(FullscreenLoaderDeps(app))

    // SingleAdLoader: what the MAX listener (SingleAdListener) reads and sets.
    override val displayInfo: AdCallback? get() = showCallback
    override fun adInfoFor(adData: AdData, methodName: String): AdInfo = getOrCreateAdInfo(adData, methodName)
    override fun clearOutdated() = clearOutdatedAd()
    override fun onLoaded(adData: AdData): AdInfo {
        // The end time is stored before creating the AdInfo so that the new AdInfo carries this
        // load's timing.
        loadEndedAt = currentDuration.value
        return createAdInfo(adData).also { currentAd = it }
    }
    override fun onClosed() {
        currentAd = null
    }
    override val readyAd get() = currentAd?.takeIf { isReady() }
    override fun onLoadFailed(channel: kotlinx.coroutines.channels.SendChannel<AdEvent>, error: MaxAdError): Boolean {
        // With no held ad, reports sk_external_ad_error and returns true; with a held ad, hands it
        // to onReloadFailed and returns false.
        val old = currentAd ?: return true.also { reportExternalError(error) }
        onReloadFailed(channel, error, old)
        return false
    }

    /** A held ad failed to reload (the subclasses' onAdReloadFailed). */
    protected abstract fun onReloadFailed(channel: kotlinx.coroutines.channels.SendChannel<AdEvent>, error: MaxAdError, old: AdInfo)
}
