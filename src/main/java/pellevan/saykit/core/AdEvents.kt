package pellevan.saykit.core

import kotlin.time.Duration

/**
 * What a fullscreen ad (interstitial or rewarded) reports while it loads and shows: one sealed
 * family, so each handler's `when` covers every case. Other names of the family: LoaderEvent,
 * AdInterstitialEvent, RewardedEvent (as the handlers' parameter).
 */
sealed interface AdEvent

typealias LoaderEvent = AdEvent
typealias AdInterstitialEvent = AdEvent
typealias RewardedEvent = AdEvent

/** A loaded ad or a failed load: what a single-ad loader waits for. */
interface LoadedOrFailedEvent

data class AdClickedEvent(val ad: AdData) : AdEvent

data class AdDisplayFailedEvent(val error: MaxAdError, val ad: AdInfo) : AdEvent {
    val failure get() = error
}

/** [callbackType] is the show's selection reason. */
data class AdDisplayedEvent(val ad: AdInfo, val callbackType: AdCallback?) : AdEvent {
    val data get() = ad
    val selectionReason get() = callbackType
    val callback get() = callbackType
}

data class AdHiddenEvent(val ad: AdInfo) : AdEvent {
    val result get() = ad
}

data class AdLoadFailedEvent(val error: MaxAdError) : AdEvent, LoadedOrFailedEvent {
    val failure get() = error
}

/** A failed load that is retried after [delay], or not at all when [cancelled]. */
data class AdLoadRetryEvent(val error: MaxAdError, val delay: Duration, val cancelled: Boolean) : AdEvent {
    val failure get() = error
    val duration get() = delay
    val retry get() = cancelled
}

data class AdLoaded(val ad: AdInfo) : AdEvent, LoadedOrFailedEvent {
    val adInfo get() = ad
    val info get() = ad
}

/** MAX reloaded an expired ad ([oldAd]) as [newAd]. */
data class AdReloadedEvent(val oldAd: AdInfo?, val newAd: AdInfo) : AdEvent {
    val previousAd get() = oldAd
    val ad get() = newAd
}

data class AdReloadFailedEvent(val error: MaxAdError, val ad: AdInfo) : AdEvent {
    val failure get() = error
}

data class AdRevenuePaidEvent(val adData: AdData) : AdEvent {
    val details get() = adData
}

data class AdRewardReceivedEvent(val ad: AdInfo) : AdEvent

typealias ClickedEvent = AdClickedEvent
typealias DisplayFailedEvent = AdDisplayFailedEvent
typealias ShowFailedEvent = AdDisplayFailedEvent
typealias DisplayedEvent = AdDisplayedEvent
typealias HiddenEvent = AdHiddenEvent
typealias DismissedEvent = AdHiddenEvent
typealias LoadFailedEvent = AdLoadFailedEvent
typealias RetryEvent = AdLoadRetryEvent
typealias ReloadedEvent = AdReloadedEvent
typealias ReloadFailedEvent = AdReloadFailedEvent
typealias RevenuePaidEvent = AdRevenuePaidEvent
typealias RewardReceivedEvent = AdRewardReceivedEvent

/** The MAX error as the ad events' text gives it (AdJson's `asString`). */
fun errorDescription(error: com.applovin.mediation.MaxError) = AdJson.errorToString(error)

/** The int flags of the config (exactly 1 is on), under the ad code's names. */
fun isTrue(value: Int) = ResultCodes.isOk(value)
