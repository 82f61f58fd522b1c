package pellevan.saykit.core

import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.CurrentDuration

/*
 * AdManager's slices of AppContext and the names the start and the ad code give it.
 */

/** What the ad manager times its lazy start with. */
internal interface AdManagerDependencies {
    val currentDuration: CurrentDuration
    val timeDiffer: TimeDiffer
    val analytics: EventTracker
}

/** The container as the ad manager reads it: the ad parts it starts and what they share. */
internal interface AppDependencies : AdManagerDependencies {
    val scope: CoroutineScope
    val logger: LogSink

    /** The activity tracker (its `events` tell whether a game activity is there). */
    val activityTracker: ActivityFetcher
    val preferences: SharedPreferences
    val network: NetworkClient
    val settingsProvider: SettingsProvider

    /** The in-play ads. */
    val inPlayAds: DelegatingInPlayAdManager

    /** MAX initialization. */
    val maxInitializer: MaxInitializer

    /** The banner controller. */
    val bannerAdManager: BannerAdManager

    /** What the activity handler reads: the ANR thread state and the fullscreen coordinator. */
    val activityState: AnrState
    val fullscreenAds: AdManagerFullscreen
}

internal typealias MediationManagerImpl = AdManager

/** The container, as the banner commands read it from the ad manager. */
internal val AdManager.dependencies: AppContext get() = provider as AppContext

/** checkInitialized under the banner hide's name. */
internal fun AdManager.isReady(s: String) = checkInitialized(s)

/** The start's `mediation().start()`. */
internal suspend fun AdManager.start() = startMediation()

/** Runs the lazy start on the container's scope. */
internal fun AdManager.launchJob(block: MediationLoadTimeLambda): Job = provider.scope.launch { block.run() }

/** Starts the in-play ads once MAX is up (awaitFlowThenLaunch) as a launch block. */
internal class AwaitFlowThenLaunch(private val inplay: DelegatingInPlayAdManager) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = awaitFlowThenLaunch(inplay)
}

/** The activity handler startMediation subscribes. */
internal typealias ActivityEventHandler = ActivityStateHandler

var AnrState.current: ThreadInfo
    get() = threadInfo
    set(value) {
        threadInfo = value
    }

/** The container the activity handler tracks its events through. */
val AnrState.context: AppContext get() = ServiceLocator.appContext

/** The fullscreen ad on screen, as the activity handler reads it (AdManagerFullscreen.currentAd). */
sealed interface ShownAd {
    val name: String
}

class ForegroundAd(override val name: String) : ShownAd
class BackgroundAd(override val name: String) : ShownAd

/** Tracks a timed event (its duration in param1). */
internal fun EventLogger.logEvent(name: String, duration: Long = 0) = track(name, duration = duration)

/**
 * launchIn that subscribes before it returns (UNDISPATCHED): the ad units launched next may emit
 * at once, and these flows do not replay.
 */
internal fun <T> Flow<T>.launchInNow(scope: CoroutineScope): Job =
    scope.launch(start = CoroutineStart.UNDISPATCHED) { collect() }
