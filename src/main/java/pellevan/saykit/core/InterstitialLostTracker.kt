package pellevan.saykit.core

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * Reports an interstitial that could have been shown since the previous chunk start but was not
 * (`interstitial_lost`). The interstitial and rewarded handlers arm it when an ad shows; a chunk
 * start triggers it. Other names: AdInterstitialLostTracker, InterstitialLostService.
 */
internal class InterstitialLostTracker(private val originalApp: AppContext) : LostTrackerProvider {
    /** Set when an ad showed since the last chunk start. Other names: wasShown, rewardedShown. */
    @JvmField
    var interstitialPending = false

    /** Set while the lost time counts. Other name: isTracking. */
    @JvmField
    var sessionActive = false

    /** When the lost time started counting. Other names: shownAt, rewardedShownAt. */
    var lostSince = Duration.ZERO
    private var interstitialStart = Duration.ZERO

    val logger: LogSink get() = originalApp.logger
    val eventLogger: EventTracker get() = originalApp.eventTracker
    val configProvider = ConfigProvider2()
    val settings get() = configProvider
    val currentDuration get() = originalApp.currentDuration
    val timeDiffer get() = originalApp.timeDiffer
    val services get() = this
    val dependencies get() = this

    var wasShown by ::interstitialPending
    var rewardedShown by ::interstitialPending
    var isTracking by ::sessionActive
    var shownAt by ::lostSince
    var rewardedShownAt by ::lostSince

    // Reports an interstitial that could have been shown since the previous call but was not.
    fun trackInterstitialLost() {
        // Checked before any state changes, so a disabled tracker leaves the pending flag and
        // window start untouched.
        if (ResultCodes.isOk(RemoteConfigManager.config.runtime.disable_interstitial_lost)) return
        val wasPending = interstitialPending
        val previousLostSince = lostSince
        val previousStart = interstitialStart
        val wasActive = sessionActive
        // The pending flag and window start reset before the early returns. Each call therefore
        // opens a new window even when nothing is reported.
        interstitialPending = false
        interstitialStart = currentDuration.value
        if (wasPending) return
        val fullscreen = originalApp.fullscreenManager
        // The show rules of the coordinator (fullscreen state, skip timers, premium) stand for
        // the default ads group's checks.
        if (fullscreen.showing.value || fullscreen.isBlocked("", false, Duration.ZERO) || !fullscreen.canShow(false)) return
        // Also reports nothing when interstitials are disabled in settings or mediation is not
        // ready.
        if (fullscreen.services.sayKitConfig.disableInterstitial || originalApp.maxInitializer.sdkState.value == null) return
        // On the first call previousStart is zero and elapsed counts as zero.
        val elapsed = if (previousStart == Duration.ZERO) Duration.ZERO else timeDiffer.getDiff(previousStart)
        // The remote interval is given in seconds and takes precedence; it is never below
        // InterstitialLostDefaults.minInterval.
        val minInterval = (RemoteConfigManager.config.runtime.interstitial_lost_interval?.seconds ?: InterstitialLostDefaults.minInterval)
            .coerceAtLeast(InterstitialLostDefaults.minInterval)
        if (elapsed < minInterval) return
        // Reported only if sessionActive was set when the call began; both values are whole
        // seconds.
        if (wasActive) {
            val lostFor = if (previousLostSince == Duration.ZERO) Duration.ZERO else timeDiffer.getDiff(previousLostSince)
            eventLogger.track("interstitial_lost", param1 = lostFor.inWholeSeconds, param2 = elapsed.inWholeSeconds)
        }
    }

    /** ChunkTracker's name for [trackInterstitialLost]. */
    fun onChunkStarted() = trackInterstitialLost()
}

internal typealias AdInterstitialLostTracker = InterstitialLostTracker

/** The smallest window of `interstitial_lost`; the code gives no value. */
internal object InterstitialLostDefaults {
    val minInterval = 30.seconds
}
