package pellevan.saykit.core

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf


/** The user identifier handed to AppLovin: the SDK's device id. */
val DeviceIds.userId: String get() = deviceId

/** The country AppLovin reports at its start (null when it reports none). */
class CountryCodeImpl {
    @Volatile
    var value: String? = null

    fun get(): String? = value
}

val Int.isOk: Boolean get() = ResultCodes.isOk(this)

@JvmName("isOkCode")
fun isOk(value: Int): Boolean = ResultCodes.isOk(value)

/** null + x gives [x]; a null [item] leaves the list as it is. */
fun List<String>?.plusOptional(item: String?): List<String>? =
    if (item == null) this else (this ?: emptyList()) + item

/** The `log` form of [track] that the mediation code calls. */
fun EventLogger.log(name: String, param1: Number = 0, param2: Number = 0, extra: String? = null, extra2: String? = null) =
    track(name, param1 = param1.toLong(), param2 = param2.toLong(), extra = extra, extra2 = extra2)

/** The positional `logEvent` form of [track]: name, session, app session, time, param1..3, extra. */
fun EventLogger.logEvent(
    name: String,
    session: String?,
    appSession: String?,
    time: String?,
    param1: Long,
    param2: Long,
    param3: Long,
    extra: String?,
) = track(name, session = session, appSession = appSession, time = time, param1 = param1, param2 = param2, param3 = param3, extra = extra)

/** An ad shown with its waterfall, reported under [eventName] when runtime.waterfall_check selects its format. */
class WaterfallEvent(val impression: AdImpression, val eventName: String)

/**
 * The impression streams of the three ad formats, which MaxInitializer reports the waterfalls of.
 * Each ad format's manager emits into its stream.
 */
class AdImpressionStreams {
    val bannerEvents = MutableSharedFlow<WaterfallEvent>(extraBufferCapacity = 16)
}

/** A loaded ad or ad cache that can say whether it is ready to show. */
interface ReadyState {
    fun isReady(): Boolean
}

/** A loaded fullscreen ad as the ready checks read it. */
interface LoadedAd {
    val isReady: Boolean
}

/**
 * The interstitial loader as mediation reads it (its impressions and readiness); AdInterstitialLoader
 * implements it.
 */
interface MediationInterstitialLoader {
    val events: Flow<WaterfallEvent>
    val loadedAds: Map<String, LoadedAd>
    val deps: Deps
    fun isPreBiddingAllowed(crossAdUnit: Boolean): Boolean

    interface Deps {
        val cache: ReadyState
        val preBidCache: ReadyState
        val timers: Timers
    }

    interface Timers {
        val interstitialAd: LoadedAd?
    }
}

/** The rewarded loader as mediation reads it; AdRewardedLoader implements it. */
interface MediationRewardedLoader {
    val events: Flow<WaterfallEvent>
    val maxAds: Map<String, LoadedAd>
    val preBidAwaitDone: Boolean
    val deps: Deps

    interface Deps {
        val biddingStore: ReadyState
        val preBidStore: ReadyState
        val settingsProvider: Any
    }
}

/** Why an ad was shown or not (AdJson writes it as "reason"); the fullscreen loaders fill it. */
interface AdCallback {
    val reason: String?
}

/**
 * An ad's place in a chain of interstitials shown one after the other (AdInfo._multiAdInfo): its
 * [index], the chain's ad units ([ads], also `items`) and their summed revenue weight ([ttl]).
 */
class AdConfigData(val index: Int, val ads: List<AdKeyedUnit>, val ttl: Long) {
    val items get() = ads
}

/** The post-bidding ad unit ("post" in the ad JSON). */
object PostBidding : AdKeyedUnit() {
    override val name = "post"
    override val code: Int? = null
}

/** A floored bidding ad unit ("floor_N" in the ad JSON). */
data class BiddingParams(val index: Int?) : AdKeyedUnit() {
    override val name = "floor"
    override val code: Int? get() = index
}
