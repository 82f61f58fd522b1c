package pellevan.saykit

import android.content.Context
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import pellevan.saykit.core.AppContext
import pellevan.saykit.core.RemoteConfig
import pellevan.saykit.core.RemoteConfigManager
import pellevan.saykit.core.ServiceLocator

/** The SDK's facade: the calls a game makes. */
object SayKit {
    private var appContext: AppContext? = null

    /** Creates the SDK's object graph from the application context; later calls do nothing. */
    @JvmStatic
    @Synchronized
    fun initialize(context: Context) {
        if (appContext != null) return
        appContext = AppContext(context).also { ServiceLocator.appContext = it }
    }

    // Part "config": remote config values, its updated callback and manual reload; localization.

    /** The remote config as last loaded. */
    @JvmStatic
    val remoteConfig: RemoteConfig get() = RemoteConfigManager.config

    /** The game's own section of the remote config (`game_settings`), as JSON text. */
    @JvmStatic
    val gameSettings: String get() = RemoteConfigManager.config.gameSettingsJson

    /** Called after each refresh of the remote config, also when the fetch failed. */
    @JvmStatic
    var remoteConfigUpdatedCallback: SayKitRemoteConfigUpdatedCallback?
        get() = RemoteConfigManager.updateCallback
        set(value) {
            RemoteConfigManager.updateCallback = value
        }

    /** Asks the live server whether to reload the config, and reloads it when told to. */
    @JvmStatic
    fun reloadConfigManually(source: String): Job =
        ServiceLocator.appContext.scope.launch { RemoteConfigManager.reloadConfigManually(source) }

    /** The game's text for [key] with `{1}..{5}` filled from the arguments given. */
    @JvmStatic
    @JvmOverloads
    fun localize(
        key: String,
        arg1: String? = null,
        arg2: String? = null,
        arg3: String? = null,
        arg4: String? = null,
        arg5: String? = null,
    ): SayKitLocalization = ServiceLocator.appContext.localizations.localize(key, arg1, arg2, arg3, arg4, arg5)

    // Part "ads_banner": mediation

    /** Opens AppLovin's Mediation Debugger once MAX has started. */
    @JvmStatic
    fun showMediationDebugger() {
        val services = ServiceLocator.appContext
        services.scope.launch { services.maxInitializer.showMediationDebugger2() }
    }

    /** Whether an interstitial is loaded and can be shown. */
    @JvmStatic
    fun isInterstitialReady(): Boolean = ServiceLocator.appContext.maxInitializer.isInterstitialReady()

    /** Whether a rewarded ad is loaded and can be shown. */
    @JvmStatic
    fun isRewardedReady(): Boolean = ServiceLocator.appContext.maxInitializer.isRewardedReady()
}
