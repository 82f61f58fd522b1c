/*
 * Gathers what the fullscreen coordinator and its handlers read from the container, often under
 * several names for one object. Most members are getters that read AppContext on each access.
 * configProvider, the counters, showTimer, the pools and sessionState are made once per
 * FullscreenServices instance and shared by every name that points to them. The file also defines
 * small helpers. AdCounter keeps persisted and per-session load and show counts, AdEvents exposes
 * them as Count values, AdPool lists a loader's ads and RevenueTracker sums revenue. Extension
 * properties and functions map the handlers' names onto LiveUpdatesManager, AdInfo and
 * MaxInitializer.
 */
package pellevan.saykit.core

import kotlin.time.Duration
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/** What the coordinator and its handlers take from the container, under the names they read. */
internal class FullscreenServices(private val app: AppContext) {
    val maxInitializer: MaxInitializer get() = app.maxInitializer
    val mediationInitializer get() = maxInitializer
    val fullscreenState get() = app.fullscreenState
    val scope get() = app.scope
    val currentDuration get() = app.currentDuration
    val timeDiffer get() = app.timeDiffer
    val logger: LogSink get() = app.logger
    val analytics: EventTracker get() = app.eventTracker
    val eventLogger: EventTracker get() = app.eventTracker
    val crashReporter get() = app.crashReporter
    val purchaseState get() = app.purchaseState
    val sayKitConfig get() = app.configHolder.config
    val firstStart get() = app.firstStartSource.isFirstStart
    /**
     * This is a new RemoteConfigProvider owned by this instance, separate from the one
     * FullscreenLoaderDeps creates; settings returns this same object.
     */
    val configProvider = RemoteConfigProvider()
    val settings get() = configProvider

    /** The interstitial loader and the rewarded one. */
    val interstitialLoader: AdInterstitialLoader get() = app.interstitialLoader
    /**
     * The rewarded loader is the container's sessionManager, typed here as AdRewardedLoader.
     */
    val rewardedPool: AdRewardedLoader get() = app.sessionManager
    val presenter: InterstitialPresenter get() = app.interstitialPresenter

    /** Live updates of the ads (the handlers' adRepository and adEventsReporter). */
    val adRepository: LiveUpdatesManager get() = app.liveUpdatesManager
    val adEventsReporter get() = adRepository

    /**
     * adCounter counts rewarded ads, while adEvents wraps a separate AdCounter for interstitials.
     * The two write under different prefs keys, but both add to the shared fullscreen count.
     */
    val adCounter = AdCounter(AdType.Rewarded)
    val adEvents = AdEvents(AdCounter(AdType.Interstitial))
    val showTimer = ShowTimer()
    val systemInfo get() = app.systemInfo
    val interstitialLostTracker get() = app.interstitialLostTracker

    /** The ready ads of each loader (the handlers' pools). */
    val interstitialPool = AdPool { interstitialLoader.adInfoById.values.toList() }
    val adCache = AdPool { rewardedPool.adInfos.values.toList() }

    /** Revenue and shows of this session (sessionState, revenueTracker, appStateWriter, showHistory). */
    val sessionState = RevenueTracker()
    val revenueTracker get() = sessionState
    val appStateWriter get() = sessionState
    val showHistory get() = sessionState
    val metrics get() = sessionState
    val loadedAds get() = sessionState
}

/**
 * How many fullscreen ads of [type] loaded and showed, in total (kept in the prefs) and in this
 * session; the counts of every fullscreen show are shared. Other name: adEvents.
 */
internal class AdCounter(private val type: AdType) {
    /**
     * The prefs key is SAYKIT_, then the type's code in upper case, then an underscore. LOADED or
     * SHOWN is appended to it.
     */
    private val key = "SAYKIT_${type.code.uppercase()}_"
    private var sessionLoaded = 0
    private var sessionShown = 0

    /**
     * The persisted total is read, incremented and written back under the constructor type's key.
     * The session count lives only in this instance.
     */
    fun onLoaded(type: AdType) {
        Prefs.putInt(key + "LOADED", Prefs.getInt(key + "LOADED") + 1)
        sessionLoaded++
    }

    /**
     * Besides this type's counts, each show raises the persisted FULLSCREEN_KEY total and the
     * companion's sessionFullscreen. Both are shared by every AdCounter, so interstitial and
     * rewarded shows add to the same fullscreen figures.
     */
    fun onShown(type: AdType, replacement: Boolean) {
        Prefs.putInt(key + "SHOWN", Prefs.getInt(key + "SHOWN") + 1)
        Prefs.putInt(FULLSCREEN_KEY, Prefs.getInt(FULLSCREEN_KEY) + 1)
        sessionShown++
        sessionFullscreen++
    }

    /**
     * loadedCount and shownCount read the persisted totals, while loadedTotal and shownTotal
     * return this instance's session counts.
     */
    val loadedCount get() = Prefs.getInt(key + "LOADED")
    val loadedTotal get() = sessionLoaded
    val shownCount get() = Prefs.getInt(key + "SHOWN")
    val shownTotal get() = sessionShown

    val fullscreenCount get() = Prefs.getInt(FULLSCREEN_KEY)
    val sessionFullscreenCount get() = sessionFullscreen

    companion object {
        private const val FULLSCREEN_KEY = "SAYKIT_FULLSCREEN_SHOWN"
        /**
         * A companion var lives for the whole process and is shared by every instance, so the
         * fullscreen session count restarts at 0 only when the process starts.
         */
        private var sessionFullscreen = 0
    }
}

/** The same counts as the interstitial handler reads them (`adEvents`). */
internal class AdEvents(private val counter: AdCounter) {
    /**
     * clear records a load and setShowing records a show, both through the wrapped counter.
     */
    fun clear(type: AdType) = counter.onLoaded(type)
    fun setShowing(type: AdType, replacement: Boolean) = counter.onShown(type, replacement)
    /**
     * Each Count is built from the counter at access. loadedCount is the persisted loaded total
     * and shownCount the session loaded count. impressionCount is the persisted shown total and
     * sessionImpressionCount the session shown count.
     */
    val loadedCount get() = Count(counter.loadedCount)
    val shownCount get() = Count(counter.loadedTotal)
    val impressionCount get() = Count(counter.shownCount)
    val sessionImpressionCount get() = Count(counter.shownTotal)
    val fullscreenCount get() = Count(counter.fullscreenCount)
    val sessionFullscreenCount get() = Count(counter.sessionFullscreenCount)

    class Count(val value: Int)
}

/** The timer of a running show. */
internal class ShowTimer {
    var job: Job? = null
    var startedAt = Duration.ZERO
    var elapsed = Duration.ZERO
    var remaining = Duration.ZERO
    var isRunning = false
    var running: Boolean
        @JvmName("running") get() = isRunning
        @JvmName("running") set(value) { isRunning = value }
}

/** A loader's ads (the handlers' interstitialPool and adCache). */
internal class AdPool(private val ads: () -> List<AdInfo>) {
    fun allAds() = ads()
    /**
     * All three return the same list. loadedAdsOrNull gives null instead of an empty list when the
     * loader holds no ads.
     */
    fun loadedAdsOrNull() = ads().ifEmpty { null }
    fun loadedItems() = ads()
}

/** The revenue of the fullscreen ads shown in this session. */
internal class RevenueTracker {
    /**
     * Starts at 0.0 for each tracker and only grows through addRevenue or add, since the setter is
     * private.
     */
    var revenue = 0.0
        private set

    fun addRevenue(value: Double) {
        revenue += value
    }

    fun add(value: Double) = addRevenue(value)
    fun record(rewarded: Boolean, now: Duration, revenue: Double) {}
    fun onAdShown(rewarded: Boolean, now: Duration, revenue: Double) = record(rewarded, now, revenue)
    fun record(adData: AdData) {}
    fun put(adData: AdData) = record(adData)
}

/** Free RAM in MB, as the interstitial handler logs it. */
internal fun pellevan.shared.platform.SystemInfo.freeRamMb() = (calculateRam().free / (1024 * 1024)).toInt()

/** The `logTimedEvent` form of [track] (the interstitial handler's). */
internal fun EventTracker.logTimedEvent(
    eventName: String,
    entryDuration: Long = 0,
    adAge: Long = 0,
    freeRamDiff: Long = 0,
    extraParams: String? = null,
    extraParams2: String? = null,
) = track(eventName, param1 = entryDuration, param2 = adAge, param3 = freeRamDiff, extra = extraParams, extra2 = extraParams2)

/** The config's int flags (exactly 1 is on). */
internal object ConfigFlag {
    fun isEnabled(value: Int) = ResultCodes.isOk(value)
}

/** LiveUpdatesManager under the handlers' names. */
internal val LiveUpdatesManager.skipState get() = liveUpdatesSettings
/**
 * The last-prefixed names return the same skip fields without the prefix.
 */
internal val LiveUpdatesInterstitialSkipParams.lastSkipAfterFirstAppStart get() = skipAfterFirstAppStart
internal val LiveUpdatesInterstitialSkipParams.lastSkipAfterStart get() = skipAfterStart
internal val LiveUpdatesInterstitialSkipParams.lastSkipAfterInterstitial get() = skipAfterInterstitial
internal val LiveUpdatesInterstitialSkipParams.lastSkipAfterRewarded get() = skipAfterRewarded

internal fun LiveUpdatesManager.onVideoAdLoaded(adType: AdType, loadedAd: AdInfo, isReload: Boolean, loadedCount: Int, shownCount: Int, poolRevenue: Double?) =
    onVideoAdLoaded(adType, loadedAd, isReload, loadedCount, shownCount, poolRevenue)
internal fun LiveUpdatesManager.onVideoAdImpression(adType: AdType, ad: AdInfo, replacementStrategy: String?, loadedCount: Int, shownCount: Int) =
    onVideoAdImpression(adType, ad, replacementStrategy, loadedCount, shownCount)
/**
 * A failed video ad and a failed show both end up as onAdClosed for that type. onLoaded and
 * onShown pass globalCount and sessionCount in the loaded and shown count positions.
 */
internal fun LiveUpdatesManager.onVideoAdFailed(type: AdType) = onAdClosed(type)
internal fun LiveUpdatesManager.onLoaded(type: AdType, ad: AdInfo, isReload: Boolean, globalCount: Int, sessionCount: Int, doubleCpm: Double?) =
    onVideoAdLoaded(type, ad, isReload, globalCount, sessionCount, doubleCpm)
internal fun LiveUpdatesManager.onShown(type: AdType, ad: AdInfo, replaceReason: String?, globalCount: Int, sessionCount: Int) =
    onVideoAdImpression(type, ad, replaceReason, globalCount, sessionCount)
internal fun LiveUpdatesManager.onShowFailed(type: AdType) = onAdClosed(type)

/** AdInfo under the handlers' names. */
internal val AdInfo.adData get() = ad
internal val AdInfo.details get() = ad
/**
 * loadedAt and requestedAt are the ad's load end and start times, so their difference is how long
 * the load took.
 */
internal val AdInfo.loadedAt get() = loadEndTime
internal val AdInfo.requestedAt get() = loadStartTime
/**
 * fallbackChain and crossAdUnitSource both return _multiAdInfo, and source and origin both return
 * adUnitType.
 */
internal val AdInfo.fallbackChain get() = _multiAdInfo
internal val AdInfo.crossAdUnitSource get() = _multiAdInfo
internal val AdInfo.source get() = adUnitType
internal val AdInfo.origin get() = adUnitType

/** The ad JSON of a fullscreen ad (AdJson.buildAdJson) with the counts and show details the handlers give. */
internal fun AdInfo.toAdJson(
    loadedCount: Int? = null,
    shownCount: Int? = null,
    replacementMode: Boolean = false,
    isLiveReplace: Boolean? = null,
    isPremium: Boolean = false,
    selectedAds: List<Int>? = null,
    remainingAds: List<AdInfo>? = null,
    callbackType: AdCallback? = null,
    fullscreenCount: Int? = null,
    sessionFullscreenCount: Int? = null,
    sessionCount: Int? = null,
    totalCount: Int? = null,
    otherAds: List<AdInfo>? = null,
    callback: AdCallback? = null,
): String = AdJson.buildAdJson(
    ad.maxAd, ad.maxAd.format == com.applovin.mediation.MaxAdFormat.REWARDED, replacementMode, floor, payload, floorIndex,
    null, selectedAds, isLiveReplace, adUnitType, postBiddingCoefficient, remainingAds ?: otherAds, callbackType ?: callback,
    loadedCount ?: sessionCount, shownCount ?: totalCount, fullscreenCount, sessionFullscreenCount, isCrossAdUnitFallback,
    _multiAdInfo?.index, null, null, isPremium,
).toString()

internal typealias ConfigProvider = RemoteConfigProvider


/** MaxInitializer's view of the fullscreen loaders (interstitialLoadLambda, RewardedLoaderStart, ShowAdJob). */
internal class MediationLoaders(private val max: MaxInitializer) {
    /**
     * The `as` casts throw ClassCastException if the initializer holds loaders of another type.
     */
    fun interstitialLoader() = max.interstitialLoader as AdInterstitialLoader
    val sessionManager get() = max.sessionManager as AdRewardedLoader
    val scope get() = max.scope
}

/**
 * Each access builds a new MediationLoaders. It holds only the initializer, so the three names
 * behave alike.
 */
internal val MaxInitializer.dependencies get() = MediationLoaders(this)
internal val MaxInitializer.services get() = MediationLoaders(this)
internal val MaxInitializer.deps get() = MediationLoaders(this)
