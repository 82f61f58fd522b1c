/*
 * Tests showing fullscreen ads through the SayKit facade after startAds has loaded both units. It
 * covers the interstitial's display, revenue and close callbacks, a rewarded ad's reward, refusals
 * before mediation and during the skip timer, interstitial-lost reporting between chunks, and
 * offer tracking. Results arrive through main-thread callbacks, so tests wait with waitOnMain
 * before checking the analytics events in backend.
 */
package pellevan.saykit.core

import android.app.Activity
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import pellevan.saykit.SayKit

class FullscreenShowTest : AdBackendTest() {
    /** Mediation and the ad units (AdManager.initializeAdUnits); waits for both loads. */
    private suspend fun startAds() {
        RemoteConfigManager.config = RemoteConfig().also {
            RemoteConfigParser.populate(it, """{"ads_settings":{"maxsdk_enabled":1,"maxsdk_key":"key",
                "maxsdk_interstitial_id":"inter","maxsdk_rewarded_id":"rew"}}""")
            it.runtime.analytics_events_trigger_count = 1
            it.runtime.disable_cv_manager = 1
        }
        // The tracker and a resumed activity give shows a foreground activity.
        app.activityTracker().start()
        Robolectric.buildActivity(Activity::class.java).setup()
        app.adsSettings().apply(RemoteConfigManager.config.ads_settings)
        app.adManager.initializeAdUnits()
        // Waiting for both loaded events makes each unit ready before a test shows it.
        backend.awaitEvent("interstitial_loaded")
        backend.awaitEvent("rewarded_loaded")
    }

    @Test
    fun anInterstitialShowsPaysAndClosesAndTheGameHearsIt() = runBlocking {
        startAds()
        // Unconfined: the facade's merged flows subscribe at once, before the show.
        val displayed = async(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) { SayKit.adDisplayedFlow.first() }
        val paid = async(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) { SayKit.adRevenuePaidFlow.first() }
        val closed = CompletableDeferred<Unit>()
        // The lambda is the close callback.
        SayKit.showInterstitial("level_end") { closed.complete(Unit) }

        // Waits for the close before the timed awaits below.
        waitOnMain { closed.isCompleted }
        withTimeout(5000) {
            closed.await()
            // The stub interstitial reports a revenue of 0.0125.
            assertEquals("inter" to 0.0125, displayed.await().let { it.adUnitId to it.revenue })
            assertEquals("p1", paid.await().networkPlacement)
        }
        // The placement given to showInterstitial becomes extra2 of the impression event.
        assertEquals("level_end", backend.awaitEvent("interstitial_imp")["extra2"].asString)
    }

    @Test
    fun aRewardedAdRewards() = runBlocking {
        startAds()
        val rewarded = CompletableDeferred<Boolean>()
        // The callback receives true when the reward was earned.
        SayKit.showRewarded("chest") { rewarded.complete(it) }

        waitOnMain { rewarded.isCompleted }
        assertTrue(rewarded.await())
        assertEquals("rewarded_received", backend.awaitEvent("rewarded_received")["event"].asString)
    }

    @Test
    fun aShowIsRefusedBeforeMediationAndWhileTheSkipTimerRuns() = runBlocking {
        var closedAtOnce = false
        // Before mediation, the callback runs synchronously inside showInterstitial.
        SayKit.showInterstitial("start") { closedAtOnce = true }
        assertTrue(closedAtOnce)

        startAds()
        app.liveUpdatesManager.liveUpdatesSettings = LiveUpdatesInterstitialSkipParams(60, 60, null, null)
        closedAtOnce = false
        SayKit.showInterstitial("level_end") { closedAtOnce = true }
        // While skip settings are active the show is refused, even though the interstitial is
        // loaded.
        assertTrue(closedAtOnce && SayKit.isInterstitialReady())
    }

    @Test
    fun aChunkStartReportsTheInterstitialTimeLostSinceTheLastChunk() = runBlocking {
        startAds()
        // An interval of 1 s means the 1.1 s gap between the chunks below is long enough to
        // report.
        RemoteConfigManager.config.runtime.interstitial_lost_interval = 1
        // The app is marked as in the foreground.
        app.appLifecycle().foreground.value = true
        val closed = CompletableDeferred<Unit>()
        SayKit.showInterstitial("level_end") { closed.complete(Unit) }
        waitOnMain { closed.isCompleted }
        // The first chunk after the shown ad only opens the window; the next reports it.
        app.chunkTracker.chunkStarted("forest", 1, null, null)
        // 1100 ms leaves a window just over the 1 s interval; param2 below reads it as 1 whole
        // second.
        delay(1100)
        app.chunkTracker.chunkStarted("forest", 2, null, null)
        val lost = backend.awaitEvent("interstitial_lost")
        // The window (param2) is the 1.1 s between the chunks; the time lost (param1) counts from the ad's show.
        assertEquals(1, lost["param2"].asInt)
        assertTrue(lost["param1"].asInt >= 2)
    }

    @Test
    fun anOfferIsTrackedWithWhetherAnInterstitialWouldShow() = runBlocking {
        startAds()
        // The placements have surrounding spaces, which the event's extra and extra2 show trimmed.
        SayKit.trackInterstitialOffer(" level_end ", " menu ")
        val offer = backend.awaitEvent("interstitial_offer")
        assertEquals(listOf("1", "1", "level_end", "menu"), listOf("param1", "param2", "extra", "extra2").map { offer[it].asString })
    }
}
