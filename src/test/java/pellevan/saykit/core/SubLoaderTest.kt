package pellevan.saykit.core

import android.app.Activity
import android.view.View
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.google.gson.JsonParser
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import pellevan.saykit.SayKit
import pellevan.saykit.stubs.fakeMaxAd
import kotlin.time.Duration

class SubLoaderTest : AdBackendTest() {
    private lateinit var game: Activity

    /** Mediation with the waterfall, post-bid and pre-bid ad units; [settings] adds ads_settings. */
    private suspend fun startAds(settings: String = "") {
        RemoteConfigManager.config = RemoteConfig().also {
            RemoteConfigParser.populate(it, """{"ads_settings":{"maxsdk_enabled":1,"maxsdk_key":"key",
                "maxsdk_interstitial_id":"inter","maxsdk_interstitial_post_id":"post","maxsdk_interstitial_pre_id":"pre",
                "maxsdk_rewarded_id":"rew","maxsdk_rewarded_pre_id":"rew_pre"$settings}}""")
            it.runtime.analytics_events_trigger_count = 1
            it.runtime.disable_cv_manager = 1
        }
        app.activityTracker().start()
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        app.adsSettings().apply(RemoteConfigManager.config.ads_settings)
        app.maxInitializer.configureMediation()
    }

    private suspend fun waitFor(done: () -> Boolean) = withTimeout(5000) { while (!done()) delay(20) }

    @Test
    fun anInterstitialLoadRunsThePostBidPreBidAndLiteLoadersTheLiveConfigAsksFor() = runBlocking {
        startAds(""","post_bidding_times":1,"post_bidding_frequency":1,"post_bidding_coef":2.0,"interstitial_lite_id":"lite",""" +
            """"interstitial_lite_type":"enabled","interstitial_lite_times":1,"interstitial_lite_networks":["AppLovin"],"interstitial_confidence_networks":["AppLovin"],""" +
            """"maxsdk_rewarded_post_id":"rew_post"""")
        val loaded = async(start = CoroutineStart.UNDISPATCHED) {
            app.interstitialLoader.loadEvents.filterIsInstance<AdLoaded>().take(4).toList()
        }
        val rewardedPost = async(start = CoroutineStart.UNDISPATCHED) {
            app.sessionManager.reloadSignals.filterIsInstance<AdLoaded>().first { it.ad.adUnitType == PostBidding }
        }
        FullscreenInitializer(app.fullscreenManager, true, false)(this)

        val ads = withTimeout(5000) { loaded.await() }.associate { it.ad.adUnitType.name to it.ad }
        assertEquals(setOf("default", "post", "pre_bid", "lite"), ads.keys)
        // The post-bid floor: the waterfall ad's revenue (0.0125) as a CPM times the coefficient.
        assertEquals(25f, ads.getValue("post").floor)
        // The rewarded post-bid loader loads too, at its own floor.
        assertEquals("rew_post" to 25f, withTimeout(5000) { rewardedPost.await() }.ad.let { it.ad.adUnitId to it.floor })
    }

    @Test
    fun anInterstitialShowChainsTheReadyExternalAdsAfterTheWaterfallAd() = runBlocking {
        startAds(""","interstitial_ui_enabled":0""")
        app.adManager.initializeAdUnits()
        waitFor { app.interstitialPostBidding.readyAd != null && app.interstitialPreBidding.readyAd != null }
        val displayed = app.scope.async(start = CoroutineStart.UNDISPATCHED) { SayKit.adDisplayedFlow.take(3).toList() }
        SayKit.showInterstitial("level_end", null)

        // The chain starts with the waterfall ad; each ad's events move it on, so displays may interleave.
        waitOnMain { displayed.isCompleted }
        assertEquals(setOf("inter", "post", "pre"), displayed.await().map { it.adUnitId }.toSet())
    }

    @Test
    fun afterAnInterstitialChainTheGameIsNotLeftCovered() = runBlocking {
        startAds(""","interstitial_ui_enabled":1""")
        app.adManager.initializeAdUnits()
        waitFor { app.interstitialPostBidding.readyAd != null && app.interstitialPreBidding.readyAd != null }
        val closed = CompletableDeferred<Unit>()
        SayKit.showInterstitial("level_end") { closed.complete(Unit) }

        // Each ad shows in an activity of its own, and the game resumes once the last has closed.
        waitOnMain { closed.isCompleted && app.activityTracker().activity.value === game }
        assertNull(game.window.decorView.findViewWithTag<View>("AdFullScreenOverlay"))
    }

    @Test
    fun withNoWaterfallAdTheRewardedPreBidAdShowsAndRewards() = runBlocking {
        startAds()
        app.adManager.initializeAdUnits()
        waitFor { app.rewardedPreBidding.readyAd != null }
        // The waterfall's next loads fail, so after the first show only the pre-bid ad is ready.
        MaxRewardedAd.unfilledUnits.add("rew")
        val first = CompletableDeferred<Boolean>()
        SayKit.showRewarded("chest") { first.complete(it) }
        waitOnMain { first.isCompleted }

        val rewarded = CompletableDeferred<Boolean>()
        SayKit.showRewarded("chest") { rewarded.complete(it) }
        waitOnMain { rewarded.isCompleted }
        assertTrue(rewarded.await())
        assertEquals(PreBidding.instance, app.fullscreenManager.pendingAd?.adUnitType)
    }

    @Test
    fun aFailedShowFallsBackToAReadyAdOfAnotherAdUnit() = runBlocking {
        startAds()
        assertFalse(app.fullscreenManager.tryShowCrossAdUnit("level_end", null, true, null))
        app.adManager.initializeAdUnits()
        waitFor { app.interstitialPostBidding.readyAd != null }

        assertTrue(app.fullscreenManager.tryShowCrossAdUnit("level_end", null, true, null))
        waitOnMain { backend.events.any { it["event"].asString == "interstitial_imp" } }
        val imp = com.google.gson.JsonParser.parseString(backend.awaitEvent("interstitial_imp")["extra"].asString).asJsonObject
        assertEquals("post" to 1, imp["ad_unit_type"].asString to imp["cross"].asInt)
    }

    @Test
    fun aFailedLiteLoadReportsItsFormatAndAdUnitCodes() = runBlocking {
        app.interstitialLite.initIfNeeded("lite")
        delay(100) // its MAX listener is set on the scope's thread
        MaxInterstitialAd.loadErrors.add(204)
        assertNull(withTimeout(5000) { app.interstitialLite.loadAd() })
        // Format 0 (interstitial); a lite unit is neither a bidding (0) nor a default (1) unit: 2.
        val error = backend.awaitEvent("sk_external_ad_error")
        assertEquals(listOf("0", "2"), listOf("param2", "param3").map { error[it].asString })
    }

    @Test
    fun thePostBidStateDecidesWhetherAndHowOftenThePostBidLoaderLoads() = runBlocking {
        val post = app.interstitialPostBidding
        post.initIfNeeded("post")
        delay(100) // its MAX listener is set on the scope's thread
        // The waterfall ad as the second ad of a shown chain (the presenter's multiAdInfo).
        val waterfallAd = AdInfo(AdData(fakeMaxAd("inter", MaxAdFormat.INTERSTITIAL)), DefaultAdUnit(0), Duration.ZERO, Duration.ZERO,
            _multiAdInfo = AdConfigData(1, listOf(DefaultAdUnit(0), PostBidding), 8))
        val postAd = waterfallAd.copy(adUnitType = PostBidding)

        // Before any post-bid state, no load and no retry.
        assertFalse(post.canLoadAd(waterfallAd, true))
        post.updateConfig(PostBidState(2, PostBidFrequency.AgrForDefaultAd, 1f, 0))
        assertTrue(post.canLoadAd(waterfallAd, false))
        assertFalse(post.canLoadAd(postAd, false))
        // Each failed load counts as a try; two tries are all post_bidding_times 2 allows.
        MaxInterstitialAd.loadErrors.addAll(listOf(204, 204))
        assertNull(withTimeout(5000) { post.load(waterfallAd, false) })
        assertTrue(post.canLoadAd(waterfallAd, true))
        assertNull(withTimeout(5000) { post.load(waterfallAd, true) })
        assertFalse(post.canLoadAd(waterfallAd, true))
        // The error carries the source ad's JSON, with its place in the chain.
        val json = JsonParser.parseString(backend.awaitEvent("sk_external_ad_error")["extra2"].asString).asJsonObject
        assertEquals(listOf("default-post", "1", "8"), listOf("ad_unit_type", "lorder", "lcpm").map { json[it].asString })

        post.updateConfig(PostBidState(0, PostBidFrequency.NetworkAlways, 1f, 0))
        assertFalse(post.canLoadAd(waterfallAd, false))
        post.updateConfig(PostBidState(0, PostBidFrequency.NetworkAlways, 1f, 1))
        assertTrue(post.canLoadAd(waterfallAd, false))
    }
}
