/*
 * Starts ad mediation and, once the mediation SDK is configured, wires the banner, fullscreen and
 * in-play ad managers to their event flows, each in its own scope. startMediation attaches an
 * activity-event handler, then either initializes at once or, when sk_lazy_mediation is set,
 * launches a job built from MediationLoadTimeLambda. initializeAdUnits sets the initialized flag
 * that checkInitialized reads to turn away calls made too early. Most dependencies are delegated
 * properties that forward to the app context.
 */
package pellevan.saykit.core

import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.CurrentDuration

internal class AdManager(appContext: AppContext) : AdManagerDependencies, AppDependencies {
    val provider: AppDependencies = appContext
    /** The container, as the lost-interstitial check reads it (its fullscreen manager). */
    @JvmField
    val services = appContext
    /**
     * Job for lazy mediation; startMediation checks isActive so a running job is not launched a
     * second time.
     */
    var mediationJob: Job? = null
    /**
     * Set to true in initializeAdUnits once configureMediation returns; nothing here sets it back
     * to false.
     */
    val initialized = MutableStateFlow(false)

    override val scope: CoroutineScope by provider::scope
    override val logger: LogSink by provider::logger
    override val activityTracker: ActivityFetcher by provider::activityTracker
    override val preferences: SharedPreferences by provider::preferences
    override val network: NetworkClient by provider::network
    override val settingsProvider: SettingsProvider by provider::settingsProvider
    override val inPlayAds: DelegatingInPlayAdManager by provider::inPlayAds
    override val maxInitializer: MaxInitializer by provider::maxInitializer
    override val bannerAdManager: BannerAdManager by provider::bannerAdManager

    suspend fun startMediation() {
        // Once units are initialized, or while the lazy job initializes them, repeated calls do
        // nothing.
        if (initialized.value || mediationJob?.isActive == true) return

        // Runs on each call that gets past the guard, and each run adds a collector in the
        // provider scope.
        provider.activityTracker.events
            .onEach(ActivityEventHandler(this))
            .launchIn(provider.scope)

        if (isOk(RemoteConfigManager.config.runtime.sk_lazy_mediation)) {
            if (mediationJob?.isActive != true) {
                mediationJob = launchJob(block = MediationLoadTimeLambda(this))
            }
        } else {
            initializeAdUnits()
        }
    }

    suspend fun initializeAdUnits() {
        // configureMediation finishes before the flag flips, so checkInitialized keeps rejecting
        // calls until the SDK is configured.
        provider.maxInitializer.configureMediation()
        initialized.value = true

        val bannerManager = provider.bannerAdManager
        val sayKitConfig = bannerManager.deps.configHolder.config

        // The local disableBanner skips all banner wiring, while the remote banner_disabled flag
        // only skips the automatic banner start and leaves the event and premium handlers running.
        if (!sayKitConfig.disableBanner) {
            bannerManager.deps.bannerComponent.events
                .onEach(BannerEventHandler(bannerManager))
                .launchInNow(bannerManager.deps.scope)

            bannerManager.deps.premiumState.state
                .drop(1)
                .onEach(BannerPremiumHandler(bannerManager))
                .launchIn(bannerManager.deps.scope)

            if (!isOk(RemoteConfigManager.config.ads_settings.banner_disabled)) {
                bannerManager.deps.scope.launch(block = AutoBannerInitializer(bannerManager, sayKitConfig))
            }
        }

        provider.fullscreenAds.apply {
            // Records the current duration as the fullscreen manager's start time when units
            // initialize.
            appStartTime = services.currentDuration.value
            services.interstitialLoader.loadEvents
                .onEach(InterstitialEventHandler(this))
                .launchInNow(services.scope)
            dispatchInterstitialClosed(true, false)
            (services.rewardedPool as RewardedAdPool).reloadSignals
                .onEach(RewardedEventHandler(this))
                .launchInNow(services.scope)
            services.scope.launch(block = FullscreenInitializer(this@apply, true, false))
        }

        val inplay = provider.inPlayAds
        // In-play handlers and the awaiting launcher are set up only when the remote config has an
        // inplay_id.
        if (RemoteConfigManager.config.ads_settings.inplay_id != null) {
            inplay.delegate.adInPlayController.events
                .onEach(InPlayEventHandler(inplay))
                .launchInNow(inplay.delegate.scope)

            inplay.delegate.premiumState.state
                .drop(1)
                .onEach(InPlayPremiumHandler(inplay))
                .launchIn(inplay.delegate.scope)

            inplay.delegate.scope.launch(block = AwaitFlowThenLaunch(inplay))
        }
    }

    override val currentDuration: CurrentDuration by provider::currentDuration
    override val timeDiffer: TimeDiffer by provider::timeDiffer
    override val analytics: EventTracker by provider::analytics
    override val activityState: AnrState by provider::activityState
    override val fullscreenAds: AdManagerFullscreen by provider::fullscreenAds

    fun checkInitialized(s: String): Boolean {
        // When the flag is false, it logs a warning tagged with s and returns false. For example,
        // checkInitialized("show") logs "[AdManager][show] Mediation not initialized yet. Ignoring
        // call."
        if (initialized.value) return true
        (provider.logger as DefaultLogger).warning("[AdManager][$s] Mediation not initialized yet. Ignoring call.")
        return false
    }

    /** [checkInitialized] under the name the lost-interstitial check calls. */
    fun isAvailable(s: String) = checkInitialized(s)
}
