/*
 * Checks that SayPromo load results reach AppLovin MAX adapter listeners: a success through the
 * interstitial callback and an error through the rewarded one. Each listener is a reflection proxy
 * that appends every call it receives to the shared calls list. One assertion therefore checks, in
 * call order, both which listener method fired and what it was given.
 */
package pellevan.saykit.core

import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapters.SayGamesMediationAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.saypromo.SayPromoAdLoadError
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class PromoLoadCallbackTest {
    private val calls = mutableListOf<String>()

    /**
     * Builds a proxy for interface T that records each call as "method:argument" and returns null.
     * It uses the code for a MaxAdapterError and toString for any other argument. It suits only
     * methods with at most one argument, since single() throws on more, and a call with no
     * arguments logs "null".
     */
    private inline fun <reified T> listener(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args ->
        calls += "${m.name}:${args?.single()?.let { (it as? MaxAdapterError)?.code ?: it.toString() }}"
        null
    } as T

    @Test
    fun sayPromoLoadResultsReachMaxAdapterListeners() {
        PromoLoadCallback(listener<MaxInterstitialAdapterListener>(), SayGamesMediationAdapter()).onSuccess("promo_1")
        RewardedLoadCallback(listener<MaxRewardedAdapterListener>(), SayGamesMediationAdapter()).onError(SayPromoAdLoadError())
        // The success arrives as a Bundle holding placement_id=promo_1, the id passed to
        // onSuccess, and a SayPromoAdLoadError is reported with the NO_FILL code.
        assertEquals(listOf("onInterstitialAdLoaded:Bundle[{placement_id=promo_1}]", "onRewardedAdLoadFailed:${MaxAdapterError.NO_FILL.code}"), calls)
    }
}
