package pellevan.saykit.core

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.MutableStateFlow
import pellevan.saykit.core.jvm.durationOfRaw
import pellevan.saykit.core.jvm.raw

/** The lost-interstitial tracker as the chunk tracker takes it (getLostTracker). */
interface InterstitialLostService : LostTrackerProvider

/**
 * The floor of an `interstitial_lost` window: none of its own (zero), so the config's interval
 * or the default ads group's skip after an interstitial gives the window. As the raw long the
 * Java tracker reads.
 */
object InterstitialLostDefaults {
    @JvmField
    val minInterval = Duration.ZERO.raw
}

/**
 * The default ads group: its four skip timers as live updates set them (after the first app
 * start, after the start, after an interstitial, after a rewarded ad); one not set is 0 s.
 */
class RewardedAdsGroup internal constructor(timers: LiveUpdatesInterstitialSkipParams) {
    val skipAfterFirstAppStart = SkipTimer(timers.skipAfterFirstAppStart)
    val skipAfterStart = SkipTimer(timers.skipAfterStart)
    val skipAfterInterstitial = SkipTimer(timers.skipAfterInterstitial)
    val skipAfterRewarded = SkipTimer(timers.skipAfterRewarded)

    class SkipTimer(seconds: Int?) {
        val length = (seconds ?: 0).seconds

        /** [length] as the raw long the Java tracker reads. */
        @JvmField
        val duration = length.raw
    }
}

internal typealias AdInterstitialLostTracker = InterstitialLostTracker

// The tracker under the names the interstitial and rewarded handlers give it and its fields.
internal val InterstitialLostTracker.services get() = this
internal val InterstitialLostTracker.dependencies get() = this
internal val InterstitialLostTracker.settings get() = configProvider
internal var InterstitialLostTracker.wasShown by InterstitialLostTracker::interstitialPending
internal var InterstitialLostTracker.rewardedShown by InterstitialLostTracker::interstitialPending
internal var InterstitialLostTracker.isTracking by InterstitialLostTracker::sessionActive
internal var InterstitialLostTracker.shownAt: Duration
    get() = durationOfRaw(lostSince)
    set(value) {
        lostSince = value.raw
    }
internal var InterstitialLostTracker.rewardedShownAt by InterstitialLostTracker::shownAt

// What FullscreenStateHolder, the fullscreen state's holder, takes from the container.
interface FullscreenStateSource
interface FullscreenStateStoreSource
interface FullscreenStateDependencies {
    fun getTracker(): EventLogger
    fun getFullscreenStateStore(): FullscreenStateStoreSource
}

/** The fullscreen state's store: whether a fullscreen ad is on screen (AdManagerFullscreen.showing). */
class FullscreenStateStore : FullscreenStateStoreSource {
    @JvmField
    val state = MutableStateFlow(false)
}
