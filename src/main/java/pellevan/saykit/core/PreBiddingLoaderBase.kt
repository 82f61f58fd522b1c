/*
 * Base for pre-bid fullscreen ad loaders that delegates environment services to the given
 * AdEnvironment. It keeps the held AdInfo, the show callback and the load and show timestamps that
 * subclasses and the ad listener read. Callers must call initIfNeeded with a non-null id before
 * loadAd does anything, and loadAd stamps lastLoadTime before deferring to loadInternal. Listener
 * hooks store a new AdInfo on load, clear it on close, and send load failures either to an error
 * event or to onReloadFailed.
 */
package pellevan.saykit.core

import kotlin.time.Duration

internal abstract class PreBiddingLoaderBase(
    protected val context: AdEnvironment
) : AdSession, AdEnvironment by context {
    private var initialized: Boolean = false
    protected var adInfo: AdInfo? = null
    var callback: AdCallback? = null
    var lastLoadTime: Duration = Duration.ZERO
        private set
    private var lastShowTime: Duration = Duration.ZERO
    protected abstract val tag: String

    protected abstract val adType: AdType

    override val logger: LogSink
        get() = context.logger
    override val eventTracker: EventLogger
        get() = context.eventTracker

    open suspend fun initIfNeeded(maxAdId: String?) {
        logger.debug("[$tag][initIfNeeded] maxAdId=$maxAdId")
        // A null id leaves the loader uninitialized so a later call can still set it up. The flag
        // is set before initInternal, so initInternal never runs twice, even if it throws.
        if (maxAdId == null) return
        if (initialized) return
        initialized = true
        initInternal(maxAdId)
    }

    protected abstract fun initInternal(maxAdId: String)

    protected abstract suspend fun show(placement: String)

    open suspend fun showAd(placement: String?, callback: AdCallback?, isCrossAdUnitFallback: Boolean) {
        // The fallback flag is written into the held AdInfo even when the ad then turns out not to
        // be ready.
        val fromServer = adInfo
        if (fromServer != null) {
            fromServer.isCrossAdUnitFallback = isCrossAdUnitFallback
        }
        // Showing needs both a ready subclass and a held AdInfo. The callback is replaced only on
        // this path, so a refused show keeps the previous callback.
        if (isAdReady && fromServer != null) {
            this.callback = callback
            show(placementResolver.resolve(placement, null, null))
        } else {
            logger.warn("[$tag][show] Ad is not ready, placement=$placement")
            eventTracker.logEvent(
                "sk_error",
                message = "Can\u2019t find actual pre bid ${adType.asText()} loader for adUnit=${adInfo?.adData?.adUnitId}"
            )
        }
    }

    fun clearOutdatedAdIfAny() {
        // Drops a held AdInfo once the loader stops reporting ready, so readyAd and showAd no
        // longer see it.
        if (!isAdReady && adInfo != null) {
            logger.warn("[$tag][clearOutdatedAdIfAny] Removing ad=${adInfo?.adData?.adUnitId} since loader is not ready")
            adInfo = null
        }
    }

    protected fun createAdInfo(adData: AdData): AdInfo {
        return AdInfo(adData, PreBidding.instance, lastLoadTime, lastShowTime)
    }

    open suspend fun loadAd(): Any? {
        // Returns null without touching lastLoadTime until initIfNeeded has run with an id.
        if (!initialized) return null
        logger.debug("[$tag][load]")
        lastLoadTime = currentDuration.value
        return loadInternal()
    }

    abstract suspend fun loadInternal(): Any?

    protected fun getOrCreateAdInfo(adData: AdData, methodName: String): AdInfo {
        // When no AdInfo is held, it builds a fresh one without storing it in adInfo and logs a
        // warning event.
        return adInfo ?: run {
            val warning = "[$tag][$methodName] adInfo not found for id=${adData.adUnitId}, creating fallback"
            logger.warn(warning)
            eventTracker.logEvent(
                "sk_warning",
                message = warning,
            )
            createAdInfo(adData)
        }
    }

    fun reportExternalError(error: MaxAdError) {
        // Elapsed time since the last loadAd is truncated, so a failure 12.7 s after loading
        // reports seconds=12.
        val elapsed = timeDiffer.getDiff(lastLoadTime)
        eventTracker.logEvent(
            "sk_external_ad_error",
            seconds = elapsed.inWholeSeconds.toInt(),
            format = if (adType == AdType.Interstitial) 0 else 1,
            waterfall = if ((PreBidding.instance as Any) !is Bidding) 1 else 0,
            message = formatError(error.error),
        )
    }

    /** The container as the pre-bid loaders take it (AppContext). */
    constructor(app: AppContext) : this(FullscreenLoaderDeps(app))

    // SingleAdLoader: what the MAX listener (SingleAdListener) reads and sets.
    override val displayInfo: AdCallback? get() = callback
    override fun adInfoFor(adData: AdData, methodName: String): AdInfo = getOrCreateAdInfo(adData, methodName)
    override fun clearOutdated() = clearOutdatedAdIfAny()
    override fun onLoaded(adData: AdData): AdInfo {
        // lastShowTime is updated before createAdInfo so the new AdInfo carries this timestamp.
        lastShowTime = currentDuration.value
        return createAdInfo(adData).also { adInfo = it }
    }
    override fun onClosed() {
        adInfo = null
    }
    override val readyAd get() = adInfo?.takeIf { isAdReady }
    override fun onLoadFailed(channel: kotlinx.coroutines.channels.SendChannel<AdEvent>, error: MaxAdError): Boolean {
        // With no held ad the failure is reported as an external error and true is returned.
        // Otherwise the held AdInfo goes to onReloadFailed and false is returned.
        val old = adInfo ?: return true.also { reportExternalError(error) }
        onReloadFailed(channel, error, old)
        return false
    }

    /** A held ad failed to reload (the subclasses' onAdReloadFailed). */
    protected abstract fun onReloadFailed(channel: kotlinx.coroutines.channels.SendChannel<AdEvent>, error: MaxAdError, old: AdInfo)
}
