package pellevan.saykit

import android.content.Context
import kotlinx.coroutines.launch
import pellevan.saykit.core.AppContext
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
