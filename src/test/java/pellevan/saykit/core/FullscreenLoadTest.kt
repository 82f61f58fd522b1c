/*
 * Tests loading of interstitial and rewarded ads through the MAX mediation stubs. startAds parses
 * a remote config from JSON, applies its ads settings and configures mediation. Tests subscribe to
 * the loaders' event flows with undispatched coroutines before loads begin. AdBackendTest provides
 * app and backend, and backend.awaitEvent reads the analytics events.
 */
package pellevan.saykit.core

import com.amazon.device.ads.DTBAdResponse
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FullscreenLoadTest : AdBackendTest() {
    /**
     * interstitialIds is JSON array text spliced into the config. settings is raw JSON fields,
     * each ending in a comma, inserted after the SDK key.
     */
    private suspend fun startAds(interstitialIds: String, settings: String = "") {
        RemoteConfigManager.config = RemoteConfig().also {
            RemoteConfigParser.populate(it, """{"ads_settings":{"maxsdk_enabled":1,"maxsdk_key":"key",$settings
                "maxsdk_interstitial_ids":$interstitialIds,"maxsdk_rewarded_id":"rew"}}""")
            // A trigger count of 1 uploads each event at once, so backend.awaitEvent can see it.
            it.runtime.analytics_events_trigger_count = 1
        }
        app.adsSettings().apply(RemoteConfigManager.config.ads_settings)
        app.maxInitializer.configureMediation()
    }

    @Test
    fun afterMediationAnInterstitialAndARewardedAdLoad() = runBlocking {
        startAds("""["inter"]""")
        // UNDISPATCHED runs up to the first suspension immediately, so the subscription exists
        // before FullscreenInitializer starts the loads.
        val interstitial = async(start = CoroutineStart.UNDISPATCHED) { app.interstitialLoader.loadEvents.filterIsInstance<AdLoaded>().first() }
        val rewarded = async(start = CoroutineStart.UNDISPATCHED) { app.sessionManager.reloadSignals.filterIsInstance<AdLoaded>().first() }
        FullscreenInitializer(app.fullscreenManager, true, false)(this)

        // The load event wraps the MAX ad object, whose adUnitId identifies which unit loaded.
        withTimeout(5000) { assertEquals("inter" to "rew", interstitial.await().ad.ad.adUnitId to rewarded.await().ad.ad.adUnitId) }
        assertTrue(app.maxInitializer.isInterstitialReady() && app.maxInitializer.isRewardedReady())
    }

    @Test
    fun amazonBidsOfTheFullscreenSlotsGoToTheirLoadsAsLocalExtras() = runBlocking {
        startAds("""["inter"]""", """"amazon_aps_enabled":1,"amazon_aps_app_id":"aps","amazon_aps_inter_slot_id":"i","amazon_aps_rewarded_slot_id":"r",""")
        val rewarded = async(start = CoroutineStart.UNDISPATCHED) { app.sessionManager.reloadSignals.filterIsInstance<AdLoaded>().first() }
        FullscreenInitializer(app.fullscreenManager, true, false)(this)

        withTimeout(5000) { rewarded.await() }
        // The loaded ad objects are looked up by unit id to read the local extras passed to their
        // loads.
        val bids = listOf(app.interstitialLoader.maxAds["inter"]!!.localExtras, app.sessionManager.rewardedAds["rew"]!!.localExtras)
        // The stub bid's impression URL names the slot and size: interstitial slot i at 9999x9999,
        // rewarded slot r at 320x480.
        assertEquals(listOf("aps://i/9999x9999", "aps://r/320x480"), bids.map { (it["amazon_ad_response"] as DTBAdResponse).impressionUrl })
        // The rewarded bid is also reported, with its URL as extra.
        assertEquals("aps://r/320x480", backend.awaitEvent("aps_rewarded_loaded")["extra"].asString)
    }

    @Test
    fun aRewardedNoFillIsRetriedAfterTheBackOffWithoutReloadingTheInterstitial() = runBlocking {
        // The stub gives no fill for "rew" on every load.
        MaxRewardedAd.unfilledUnits.add("rew")
        startAds("""["inter"]""")
        val loads = AtomicInteger()
        val errors = AtomicInteger()
        // Counters are collected on app.scope so they keep counting while the test thread sleeps.
        app.scope.launch(start = CoroutineStart.UNDISPATCHED) { app.interstitialLoader.loadEvents.filterIsInstance<AdLoaded>().collect { loads.incrementAndGet() } }
        app.scope.launch(start = CoroutineStart.UNDISPATCHED) { app.sessionManager.reloadSignals.filterIsInstance<RetryEvent>().collect { errors.incrementAndGet() } }
        app.adManager.initializeAdUnits()
        Thread.sleep(1500)

        // Retries wait 0, 0.25 and 0.75 s after the first error (the next one waits 1.75 s).
        assertEquals(1, loads.get())
        // A range instead of an exact count absorbs scheduling jitter around the 1.5 s sleep.
        assertTrue(errors.get() in 2..4)
    }

    @Test
    fun aNetworkErrorIsRetriedAndAWrongAdUnitGivesWayToTheNext() = runBlocking {
        startAds("""["a","b"]""")
        // Zero leaves the ad unit error check active.
        RemoteConfigManager.config.runtime.disable_ad_unit_error_check = 0
        // The stub fails the first two interstitial loads with these codes in order. The events
        // below show the first is retried on "a", while the second makes the loader move on to
        // "b".
        MaxInterstitialAd.loadErrors.addAll(listOf(-1009, -5603))
        // take(4) ends the collection after exactly the four events checked below.
        val events = async(start = CoroutineStart.UNDISPATCHED) { app.interstitialLoader.loadEvents.take(4).toList() }
        FullscreenInitializer(app.fullscreenManager, true, false)(this)

        val (failed, retry, third, fourth) = withTimeout(5000) { events.await() }
        assertTrue(failed is AdLoadFailedEvent)
        // The retry after the first error goes ahead rather than being cancelled.
        assertEquals(false, (retry as AdLoadRetryEvent).cancelled)
        // The wrong unit's failure and the next unit's load are told from different places, in either order.
        val (wrongUnit, loaded) = if (third is AdLoaded) fourth to third else third to fourth
        assertTrue(wrongUnit is AdLoadFailedEvent)
        assertEquals("b", (loaded as AdLoaded).ad.ad.adUnitId)
        // The abandoned unit is reported as an sk_exception with this extra.
        assertEquals("wrong ad unit", backend.awaitEvent("sk_exception")["extra"].asString)
    }
}
