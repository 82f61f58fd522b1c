/*
 * Checks how the container starts the AppLovin MAX mediation SDK from a remote config, using stub
 * SDK classes under Robolectric. Each test installs a parsed config, runs configureMediation, and
 * checks the stub's recorded initialization, the container's state and the analytics events stored
 * in the database. These include the disabled path, a debugger request made before start, Amazon
 * banner bids and banner waterfall reports.
 */
package pellevan.saykit.core

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pellevan.saykit.SayKit
import pellevan.saykit.stubs.fakeMaxAd
import android.os.Looper
import com.amazon.device.ads.DTBAdRequest
import com.applovin.mediation.MaxDebuggerActivity
import com.applovin.sdk.AppLovinSdk

@RunWith(RobolectricTestRunner::class)
class MediationTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var app: AppContext

    @Before
    fun setUp() {
        // Each test uses a new container as the service locator's context and clears the stub
        // SDK's record of an earlier initialization.
        initFirebase(context)
        app = AppContext(context).also { ServiceLocator.appContext = it }
        AppLovinSdk.reset()
    }

    private fun config(json: String) {
        // Replaces the global remote config with one filled from the given JSON.
        RemoteConfigManager.config = RemoteConfig().also { RemoteConfigParser.populate(it, json) }
    }

    /** The stored events named [name], waiting a little for the asynchronous store. */
    private fun events(name: String, wait: Boolean = true): List<JsonObject> {
        // Tries 100 times about 20 ms apart, or 10 times when only checking that an event is
        // absent, so an empty result costs about 2 seconds or 200 ms.
        repeat(if (wait) 100 else 10) {
            val found = runBlocking { app.analyticsStorage.eventsDao.getEvents(1000) }
                .map { JsonParser.parseString(String(it.body)).asJsonObject }
                .filter { it["event"].asString == name }
            if (found.isNotEmpty()) return found
            Thread.sleep(20)
        }
        return emptyList()
    }

    @Test
    fun configureMediationInitializesMaxWithTheSelectedAdUnits() = runBlocking {
        // The interstitial id is trimmed, the empty rewarded id is dropped, and the banner and
        // inplay ids follow, so four ids come out in the order a, b, c, d.
        config("""{"ads_settings":{"maxsdk_enabled":1,"maxsdk_key":"key","maxsdk_interstitial_id":" 000000000000000a ",
            "maxsdk_rewarded_ids":["000000000000000b",""],
            "maxsdk_banner_id":"000000000000000c","inplay_id":"000000000000000d"},
            "runtime":{"disable_max_cache":1,"disable_ad_unit_cache":["000000000000000a","x"]}}""")
        val max = app.maxInitializer
        max.configureMediation()
        assertEquals(listOf("a", "b", "c", "d").map { "000000000000000$it" }, AppLovinSdk.initializedWith!!.adUnitIds)
        assertEquals("US", app.countryCode.value)
        assertEquals(app.deviceIdProvider.deviceId, max.sdkState.value!!.settings.userIdentifier)
        // A disable_max_cache of 1 becomes param1 1, and the cache list is joined with commas into
        // both extra fields, including the entry "x".
        val event = events("sk_disable_max_cache").single()
        assertEquals(1, event["param1"].asInt)
        assertEquals("000000000000000a,x", event["extra"].asString)
        assertEquals("000000000000000a,x", event["extra2"].asString)
    }

    @Test
    fun disabledMaxReportsAnErrorAndNeverStarts() = runBlocking {
        config("""{"ads_settings":{"maxsdk_enabled":0,"maxsdk_key":"key"}}""")
        app.maxInitializer.configureMediation()
        // With maxsdk_enabled 0, one error event is stored, no SDK state is set and the stub is
        // never initialized.
        assertEquals(1, events("sk_mediation_error").size)
        assertNull(app.maxInitializer.sdkState.value)
        assertNull(AppLovinSdk.initializedWith)
    }

    @Test
    fun mediationDebuggerOpensOnceMaxHasStarted() = runBlocking {
        config("""{"ads_settings":{"maxsdk_enabled":1,"maxsdk_key":"key"}}""")
        SayKit.showMediationDebugger()
        shadowOf(Looper.getMainLooper()).idle()
        // Asked for before the SDK starts, the debugger does not open yet.
        assertNull(shadowOf(context).nextStartedActivity)
        app.maxInitializer.configureMediation()
        // Polls for up to about one second until the debugger activity has been started.
        repeat(50) { if (shadowOf(context).peekNextStartedActivity() == null) Thread.sleep(20) }
        assertEquals(MaxDebuggerActivity::class.java.name, shadowOf(context).nextStartedActivity.component!!.className)
    }

    @Test
    fun amazonBidsAreRequestedOnceApsIsRegisteredAndTheirAnswerIsTracked() = runBlocking {
        config("""{"ads_settings":{"maxsdk_enabled":1,"maxsdk_key":"key","amazon_aps_enabled":1,"amazon_aps_app_id":"aps",
            "amazon_aps_banner_slot_id":"slot"}}""")
        app.maxInitializer.configureMediation()
        assertEquals("slot", app.maxInitializer.amazonBannerSlotId)
        DTBAdRequest.noBid = true
        // noBid is cleared right after the call so later requests get a bid again.
        val bid = app.adsService.loadBanner(320, 50, "slot").also { DTBAdRequest.noBid = false }
        // The stub's no-bid answer arrives as an error with code 204 and is logged as "no bid".
        assertEquals(204, (bid as AmazonBidError).error.code)
        assertEquals("no bid", events("aps_banner_error").single()["extra"].asString)
    }

    @Test
    fun bannerWaterfallsAreReportedOnlyWhenWaterfallCheckSelectsBanners() = runBlocking {
        config("""{"ads_settings":{"maxsdk_enabled":1,"maxsdk_key":"key"},"runtime":{"waterfall_check":5}}""")
        app.maxInitializer.configureMediation()
        val stream = app.adImpressions.bannerEvents
        // Waits for the container to collect banner events, so the emitted event is not missed.
        stream.subscriptionCount.first { it > 0 }
        stream.emit(WaterfallEvent(AdData(fakeMaxAd("000000000000000c")), "banner_waterfall"))
        val event = events("banner_waterfall").single()
        // These numbers and the two networks come from the fakeMaxAd stub's waterfall.
        assertEquals(120, event["param1"].asInt)
        assertEquals(2, event["param2"].asInt)
        val networks = JsonParser.parseString(event["extra"].asString).asJsonArray.map { it.asJsonObject }
        assertEquals(listOf("AppLovin", "Unity"), networks.map { it["name"].asString })
        assertEquals("AppLovin-placement", networks[0]["placement"].asString)
        assertEquals(1250, JsonParser.parseString(event["extra2"].asString).asJsonObject["cpm"].asInt)

        // With waterfall_check set to 2, a banner waterfall is not stored, checked with the short
        // wait.
        RemoteConfigManager.config.runtime.waterfall_check = 2
        stream.emit(WaterfallEvent(AdData(fakeMaxAd("000000000000000c")), "banner_waterfall_2"))
        assertEquals(0, events("banner_waterfall_2", wait = false).size)
    }
}
