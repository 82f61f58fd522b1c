package pellevan.saykit.core

import android.os.Bundle
import kotlinx.coroutines.flow.MutableStateFlow

interface AnalyticsLogger

/** Facebook SDK initialization state; the SDK is initialized once, under this object's monitor. */
class FacebookInitializerImpl(@JvmField val contextProvider: AppContext) {
    @JvmField
    val initialized = MutableStateFlow(false)

    val isInitialized: MutableStateFlow<Boolean> get() = initialized
}

/** Purchases and ad revenue sent to Facebook in USD (or the given currency) as the app's value. */
object FacebookPurchases {
    /** Set once the Facebook SDK has been activated at start. */
    @Volatile
    var activated = false

    private val events: FacebookEventLogger get() = ServiceLocator.appContext.facebookEvents()

    fun logPurchase(value: Float, currency: String) =
        events.logEventWithValue("fb_mobile_purchase", value.toDouble(), currencyBundle(currency).apply { putString("fb_content_type", "product") })

    fun logAdRevenue(value: Float) = events.logEventWithValue("AdImpression", value.toDouble(), currencyBundle("USD"))

    private fun currencyBundle(currency: String) = Bundle().apply { putString("fb_currency", currency) }
}
