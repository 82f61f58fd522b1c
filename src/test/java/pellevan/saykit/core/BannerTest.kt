/*
 * Tests the MAX banner path with test versions of MaxAdView and AppLovinSdk. These record each
 * load and can be told to fail the next load or to fill only up to a floor. start writes ads
 * settings into the remote config and configures mediation. Each test then builds either the full
 * banner controller or an AdBannerLoadController with web loaders, and waits on the main looper
 * for a banner. The tests cover placement in the activity, floor walking, retry timing, cleanup
 * after failure, and the conditions that show checks.
 */
package pellevan.saykit.core

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pellevan.saykit.SayKit
import pellevan.saykit.SayKitConfig

@RunWith(RobolectricTestRunner::class)
class BannerTest {
    /**
     * Assigned in setUp through adTestContainer, which also starts Firebase.
     */
    private lateinit var app: AppContext

    @Before
    fun setUp() {
        app = adTestContainer()
        AppLovinSdk.reset()
        MaxAdView.reset()
    }

    /**
     * settings is spliced into the ads_settings JSON as it is, so it must be one or more key:value
     * pairs with no braces or trailing comma.
     */
    private fun start(settings: String) {
        RemoteConfigManager.config = RemoteConfig().also {
            RemoteConfigParser.populate(it, """{"ads_settings":{"maxsdk_enabled":1,"maxsdk_key":"key",$settings},"runtime":{"banner_debug":1,"waterfall_check":1}}""")
        }
        runBlocking { app.maxInitializer.configureMediation() }
    }

    @Test
    fun bannerLoadsShowsAtTheBottomOfTheActivityAndHidesForPremium() {
        start(""""maxsdk_banner_id":"000000000000000c"""")
        val banner = app.bannerController()
        // As AdManager.initializeAdUnits starts the banners
        app.bannerComponent.events.onEach(BannerEventHandler(banner)).launchIn(app.scope)
        // drop(1) skips the value the state replays on collection, so the handler reacts only to
        // later premium changes.
        app.premiumState.state.drop(1).onEach(BannerPremiumHandler(banner)).launchIn(app.scope)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Both collectors start before the banner does, so the first displayed event and the first
        // revenue event reach them.
        val shown = app.scope.async { SayKit.adDisplayedFlow.first().adUnitId }
        val paid = app.scope.async { SayKit.adRevenuePaidFlow.first().adUnitId }
        app.scope.launch(block = AutoBannerInitializer(banner, SayKitConfig()))

        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // The banner's FrameLayout appears under the content view only after main-thread work, so
        // the looper is run until the child is there.
        waitOnMain { content.childCount == 1 }
        val layout = content.getChildAt(0) as FrameLayout
        assertEquals(Gravity.BOTTOM, (layout.layoutParams as FrameLayout.LayoutParams).gravity)
        val view = layout.getChildAt(0) as MaxAdView
        assertEquals("banner", app.events("banner_imp").single()["extra"].asString)
        assertEquals(2, app.events(BANNER_WATERFALL).single()["param2"].asInt)
        assertEquals(listOf("000000000000000c", "000000000000000c"), runBlocking { withTimeout(5000) { listOf(shown.await(), paid.await()) } })
        // A click on the view is reported as banner_click with the ad unit id.
        view.performClick()
        assertEquals("000000000000000c", app.events("banner_click").single()["extra2"].asString)

        // Premium going on reaches BannerPremiumHandler, which takes the layout out of the content
        // view.
        app.billing().isPremium.value = true
        waitOnMain { content.childCount == 0 }
        assertNull(view.parent)
    }

    @Test
    fun biddingUnitWalksTheFloorsAndAFlooredBaseRetriesWithoutItsFloor() {
        start(""""maxsdk_banner_ids":["bidding","base"]""")
        // As a live update's ads_settings gives the banner floors
        app.liveUpdatesManager.updateBannerFloors(listOf(900f, 400f, 100f), null)
        // Loads whose floor is above 500 fail, and the rest fill.
        MaxAdView.fillUpToFloor = 500f
        val controller = AdBannerLoadController(AdType.Banner, AdType.BannerBidding, AdBannerWebLoader(app), AdBannerWebLoader(app), app)
        runBlocking { controller.initIfNeeded(listOf("bidding", "base"), null) }
        controller.loadIfNeeded(0.5f, 2f)
        waitOnMain { controller.getBiddingBanner() != null }

        // Trace: base tries floor 1000 and fails, then retries with no floor and fills. Bidding
        // tries 900 and fails, then 400, which is within 500 and fills, so 100 is never tried.
        assertEquals(
            listOf("base" to "1000.0", "base" to null, "bidding" to "900.0", "bidding" to "400.0"),
            MaxAdView.loads.map { it["ad_unit_id"] to it["jC7Fp"] },
        )
        assertEquals(null, controller.getBaseBanner()!!.floor)
        // floorIndex 1 points at 400, the second entry of the floor list.
        assertEquals(1, controller.getBiddingBanner()!!.floorIndex)
        assertEquals(400f, controller.getBiddingBanner()!!.floor)
    }

    @Test
    fun aFailedBaseLoadIsRetriedAfterTwoSeconds() {
        start(""""maxsdk_banner_id":"base"""")
        app.bannerComponent.events.onEach(BannerEventHandler(app.bannerController())).launchIn(app.scope)
        // Only the next load fails, so the retry that follows fills.
        MaxAdView.failNext = 1
        val controller = AdBannerLoadController(AdType.Banner, AdType.BannerBidding, AdBannerWebLoader(app), AdBannerWebLoader(app), app)
        runBlocking { controller.initIfNeeded(listOf("base"), null) }
        val started = System.currentTimeMillis()
        controller.loadIfNeeded(null, null)
        waitOnMain { controller.getBaseBanner() != null }

        // At least 2000 ms pass because the retry waits two seconds after the failed load.
        assertTrue(System.currentTimeMillis() - started >= 2000)
        assertEquals(2, MaxAdView.loads.size)
        // The failure text from the test MaxAdView, starting with code 204, is carried in the
        // banner_error event.
        assertTrue(app.events("banner_error").single()["extra2"].asString.startsWith("[ErrorInfo code: 204"))
    }

    @Test
    fun aBidRequestThatThrowsLetsTheBaseBannerLoadWithoutABid() {
        start(""""maxsdk_banner_id":"base"""")
        val controller = AdBannerLoadController(AdType.Banner, AdType.BannerBidding, AdBannerWebLoader(app), AdBannerWebLoader(app), app)
        // APS was never set up (amazon_aps_enabled off), so the bid request for the slot throws.
        runBlocking { controller.initIfNeeded(listOf("base"), "slot") }
        controller.loadIfNeeded(null, null)
        // Passing this wait shows that the base banner still loads after the bid request throws.
        waitOnMain { controller.getBaseBanner() != null }
    }

    @Test
    fun aFailedWebLoadLeavesNoListenerRunning() {
        start(""""maxsdk_banner_id":"base"""")
        val loader = AdBannerWebLoader(app)
        runBlocking { loader.initIfNeeded("base", AdType.Banner) }
        // Each load runs in app.scope while this thread runs the main looper, until the load
        // completes.
        fun failedLoad(): AdLoadResult {
            MaxAdView.failNext = 1
            val result = app.scope.async { loader.load(null, null) }
            waitOnMain { result.isCompleted }
            return runBlocking { result.await() }
        }
        // The active child jobs of app.scope, used to spot listeners a load leaves behind.
        fun running() = app.scope.coroutineContext[Job]!!.children.filter { it.isActive }.toSet()
        // The first failure sets up any jobs that outlive a load. The baseline is taken after it,
        // so only jobs added by a further failure count.
        failedLoad()
        val before = running()
        assertTrue(failedLoad() is LoadFailure)
        assertEquals(emptySet<Job>(), running() - before)
    }

    @Test
    fun showNeedsAFilledBannerNoRecentImpressionNoPremiumAndBannersOn() {
        start(""""maxsdk_banner_id":"base"""")
        val banner = app.bannerController()
        val visible = app.adBannerManager.visible
        // No banner has filled yet, so show leaves visible false.
        banner.show()
        assertFalse(visible.value)

        // Marking the web load done makes bannerReadiness report visible, which the next show
        // needs.
        app.noFillTracker.webLoaded.value = true
        waitOnMain { app.bannerReadiness.visible.value }
        // An impression timed at the current moment blocks the next show.
        app.impressionTimer.timestamp = app.currentDuration.value
        banner.show()
        assertFalse(visible.value)

        // An impression a full bannerInterval ago no longer blocks, so premium is the only reason
        // left to refuse.
        app.impressionTimer.timestamp = app.currentDuration.value - AdTimeouts.bannerInterval
        app.billing().isPremium.value = true
        banner.show()
        assertFalse(visible.value)

        app.billing().isPremium.value = false
        // banner_disabled set to 1 keeps banners off even though every other condition holds.
        RemoteConfigManager.config.ads_settings.banner_disabled = 1
        banner.show()
        assertFalse(visible.value)

        RemoteConfigManager.config.ads_settings.banner_disabled = 0
        // With all four conditions met, show makes the banner visible.
        banner.show()
        assertTrue(visible.value)
    }
}
