/*
 * Provides the shared load, show and bookkeeping steps for a single AppLovin MAX interstitial used
 * as the lite ad. initIfNeeded must run first: until then, loadAd returns null and canLoadAd
 * returns false. It creates the MAX ad, starts a coroutine that collects its events, and stores
 * the ad on the loader. loadedAd is the state shared by all methods: loadAd returns it when set,
 * showAd needs it, and failed shows or unready loaders clear it. Subclasses supply the actual load
 * and show steps.
 */
package pellevan.saykit.core

import com.applovin.mediation.ads.MaxInterstitialAd
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlin.time.Duration

/**
 * Every method casts this to LiteInterstitialAdLoader, so any subclass must be that type or a
 * ClassCastException is thrown.
 */
internal abstract class InterstitialAdBase(
    components: AdLoaderComponents
) : AdLoaderComponents by components {

    /** The container, as the lite loader's MAX listener (AdEventForwarder) reads it and the fields below. */
    @JvmField
    val host = components
    var adCallback: AdCallback? = null
    var initialized: Boolean = false
    /**
     * Holds the info for the current loaded ad; null means no ad is loaded.
     */
    @JvmField
    var loadedAd: AdInfo? = null
    /**
     * Set by loadAd just before each load starts. createAdInfo copies it together with endTime.
     */
    @get:JvmName("getStartTime")
    var startTime: Duration = Duration.ZERO
    @set:JvmName("setEndTime")
    var endTime: Duration = Duration.ZERO

    fun initIfNeeded(adId: String?) {
        val loader = this as LiteInterstitialAdLoader
        logger.info("[${loader.tag}][initIfNeeded] adId=$adId")

        // A null id returns without setting initialized, so a later call with a real id can still
        // initialize. After the first non-null id, every later id is ignored.
        if (adId == null) return
        if (initialized) return
        initialized = true

        val applovinAd = MaxInterstitialAd(adId, androidContext)
        applovinAd.setExtraParameter("disable_auto_retries", "true")

        val flow = channelFlow<AdEvent> { InterstitialLiteEventsProducer(applovinAd, loader)(this) }.onEach(LiteEventLogLambda(loader))

        // Any event collector from an earlier setup is cancelled before a new one starts.
        loader.job?.cancel()

        // UNDISPATCHED runs the collector at once on the current thread until its first
        // suspension, which happens before interstitialAd is assigned below.
        loader.job = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            AdLaunchCoroutine(flow, handler = loader)
        }

        loader.interstitialAd = applovinAd
    }

    protected abstract suspend fun showAdInternal(placement: String)
    protected abstract suspend fun loadAdInternal(): AdInfo?

    suspend fun showAd(placement: String, selectionReason: AdCallback, isCrossAdUnitFallback: Boolean) {
        with(this) {
            val loader = this as LiteInterstitialAdLoader
            logger.info("[${loader.tag}][show] placement=$placement, selectionReason=$selectionReason, isCrossAdUnitFallback=$isCrossAdUnitFallback")
            // Mark selected ad if any
            val adInfo = loadedAd
            // The fallback flag is set on the loaded info even when the show does not go ahead.
            adInfo?.isCrossAdUnitFallback = isCrossAdUnitFallback

            val ad = loader.interstitialAd
            // A show needs a MAX ad that reports isReady and also a loaded info. Otherwise the
            // attempt is logged as an sk_error and loadedAd is cleared.
            if (ad != null && ad.isReady && adInfo != null) {
                adCallback = selectionReason
                // The placement passed to showAdInternal is what adRequestFactory builds from the
                // placement, not the raw placement string.
                showAdInternal(adRequestFactory.create(placement, null, null))
            } else {
                logger.warning("[${loader.tag}][show] Ad is not ready, placement=$placement")

                analytics.logEvent(
                    eventType = "sk_error",
                    message = "Can’t find actual lite ${loader.adFormat.asText()} loader for adUnit=${loadedAd?.adSource?.adUnitId}"
                )
                loadedAd = null
            }
        }
    }

    suspend fun loadAd(): AdInfo? {
        if (!initialized) return null

        val loader = this as LiteInterstitialAdLoader
        logger.info("[${loader.tag}][load]")

        // An already loaded ad is returned as is, so startTime is not reset for it.
        if (loadedAd != null) {
            logger.info("[${loader.tag}][load] skip loading, ad is already loaded")
            return loadedAd
        }

        startTime = currentDuration.value

        return loadAdInternal()
    }

    protected fun createAdInfo(adData: AdData): AdInfo {
        return AdInfo(
            adData,
            LiteAdUnit.INSTANCE,
            startTime, endTime
        )
    }

    protected fun getOrCreateAdInfo(
        adData: AdData,
        methodTag: String
    ): AdInfo {
        // When no info is loaded, a new one is built from the event's data, using the current
        // start and end times. A warning is logged and tracked.
        val adInfo = loadedAd
        return if (adInfo == null) {
            val msg = "[${(this as LiteInterstitialAdLoader).tag}][$methodTag] adInfo not found for id=${adData.adUnitId}, creating fallback"
            logger.warning(msg)
            analytics.logEvent(eventType = "sk_warning", message = msg)
            createAdInfo(adData)
        } else {
            adInfo
        }
    }

    protected fun canLoadAd(adNetworks: List<AdInfo>): Boolean {
        if (!initialized) return false
        val mediation = adMediation
        // The mediation status is read under its lock. A null status means no load.
        val signals = synchronized(mediation.lock) { mediation.adNetworkStatus } ?: return false
        if (signals.status == AdNetworkStatus.Disabled) {
            val msg = "Lite ad is disabled; skipping load attempt"
            logger.info("[${(this as LiteInterstitialAdLoader).tag}][canLoadAd] $msg")
            return false
        }

        // requiredNetworks is checked only for being empty; its contents are not compared.
        if (signals.enabledNetworks.isEmpty() || signals.requiredNetworks.isEmpty()) {
            logger.info("[${(this as LiteInterstitialAdLoader).tag}][canLoadAd] Ad networks are empty; skipping load attempt")
            return false
        }

        if (loadedAd != null) {
            logger.info("[${(this as LiteInterstitialAdLoader).tag}][canLoadAd] Ad is already loaded; skipping load attempt")
            return false
        }

        // Network names are lowercased before lookup. For example, with enabled {"applovin"}, ads
        // from "AppLovin" and "Unity" give a count of 1, so the load goes ahead. If both were
        // enabled, the count would be 2, which is logged and refused. A count of 0 is refused
        // without logging.
        val enabledNetworkCount = adNetworks.count { adInfo -> adInfo.adSource.networkName.lowercase() in signals.enabledNetworks }

        if (enabledNetworkCount > 1) logger.info("[${(this as LiteInterstitialAdLoader).tag}][canLoadAd] Expected 1 lite ad loaded, found ${enabledNetworkCount}; skipping load attempt")

        // Load only when exactly one of the given ads belongs to an enabled network
        return enabledNetworkCount == 1
    }

    /**
     * Drops the loaded ad info when the interstitial loader has no ready ad.
     */
    protected fun clearOutdatedAdIfAny() {
        val loader = this as LiteInterstitialAdLoader
        // A null interstitialAd does not equal true, so it counts as not ready and the info is
        // cleared.
        if (loader.interstitialAd?.isReady == true) {
            return
        }

        if (loadedAd != null) {
            logger.warning("[${loader.tag}][clearOutdatedAdIfAny] Removing ad=${loadedAd?.adSource?.adUnitId} since loader is not ready")
            loadedAd = null
        }
    }

    /** The container as the lite loader takes it (AppContext). */
    constructor(context: AppContext) : this(FullscreenLoaderDeps(context))

    /** Whether a lite load may start beside the waterfall's [ads] (canLoadAd). */
    fun mayLoad(ads: List<AdInfo>) = canLoadAd(ads)
}
