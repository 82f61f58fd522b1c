/*
 * Tests in-play native ads. The MaxNativeAdLoader stub fails its first load and then succeeds, and
 * the ad is shown as a CardView centred on the placement. Impression and click events are tracked,
 * the fetch is tracked while the default dispatcher is busy, and placements are validated for size
 * and screen bounds. setUp resets static SDK stubs, sets a config with one in-play ad, and
 * subscribes InPlayEventHandler to the controller's events before a test starts loading.
 */
package pellevan.saykit.core

import android.app.Activity
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.sdk.AppLovinSdk
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pellevan.saykit.SayKit

@RunWith(RobolectricTestRunner::class)
class InPlayTest {
    private lateinit var app: AppContext

    @Before
    fun setUp() {
        app = adTestContainer()
        // The SDK stubs keep static state, so they are reset before each test.
        AppLovinSdk.reset()
        MaxNativeAdLoader.reset()
        RemoteConfigManager.config = RemoteConfig().also {
            RemoteConfigParser.populate(it, """{"ads_settings":{"maxsdk_enabled":1,"maxsdk_key":"key","inplay_id":"000000000000000d","inplay_ads_count":1}}""")
        }
        // As AdManager.initializeAdUnits wires the in-play ads
        app.scope.launch(start = CoroutineStart.UNDISPATCHED) { app.adInPlayController.events.collect { InPlayEventHandler(app.inPlayAds)(it) } }
    }

    @Test
    fun inPlayAdLoadsAndShowsCentredOnThePlacement() {
        // The first load fails, so the test expects two loads and one sk_inplay_error.
        MaxNativeAdLoader.failNext = 1
        // Launched before mediation is configured, so it waits for the load to become possible.
        app.scope.launch { awaitFlowThenLaunch(app.inPlayAds) }
        runBlocking { app.maxInitializer.configureMediation() }
        val controller = app.adInPlayController
        waitOnMain { controller.items.value.isNotEmpty() }
        assertEquals(2, MaxNativeAdLoader.loadCount)
        assertEquals(1, app.events("sk_inplay_error").size)
        app.events("sk_inplay_loaded")

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(SayKit.isValidAdPlacement(120, 200, 100, 100))
        SayKit.displayAd("menu")
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        waitOnMain { content.childCount == 1 }
        val card = content.getChildAt(0) as CardView
        // The card is centred on the placement: 120 − 100/2 = 70 and 200 − 100/2 = 150.
        assertEquals(70f, card.x)
        assertEquals(150f, card.y)
        assertEquals(100, card.layoutParams.width)
        assertEquals("AppLovin", (card.getChildAt(0) as MaxNativeAdView).titleTextView.text)
        // The impression's extra is JSON holding the cpm.
        assertEquals(1250, app.events("sk_inplay_imp").single()["extra"].asString.let { com.google.gson.JsonParser.parseString(it).asJsonObject["cpm"].asInt })
        card.getChildAt(0).performClick()
        app.events("sk_inplay_click")
    }

    @Test
    fun aLoadOnABusyDeviceIsTrackedFromItsFetch() {
        // A loaded device: every worker but one is busy, so the start's launches run one by one, the last first.
        val busy = CountDownLatch(1)
        // Blocks all workers but one: the processor count, taken as at least 2, minus 1.
        repeat(Runtime.getRuntime().availableProcessors().coerceAtLeast(2) - 1) { GlobalScope.launch(Dispatchers.Default) { busy.await() } }
        try {
            app.scope.launch { awaitFlowThenLaunch(app.inPlayAds) }
            runBlocking { app.maxInitializer.configureMediation() }
            waitOnMain { app.adInPlayController.items.value.isNotEmpty() }
        } finally {
            // Releases the blocked coroutines even if waiting for the items fails.
            busy.countDown()
        }
        app.events("sk_inplay_fetch")
    }

    @Test
    fun tooSmallAPlacementIsRejectedWithSkInplayFailed() {
        assertFalse(app.adInPlayController.isValidAdPlacement(120, 200, 99, 99))
        // A 99x99 placement is rejected, while the 100x100 placements elsewhere pass.
        assertTrue(app.events("sk_inplay_failed").single()["extra"].asString.startsWith("Incorrect size. Current size - 99"))
    }

    @Test
    fun aPlacementMustLeaveTheWholeAdOnScreen() {
        val controller = app.adInPlayController
        val screen = app.systemInfo.calculateScreen()
        // At x 50 with width 100, the ad's left edge touches the screen edge; at x 49 it would
        // cross it.
        assertTrue(controller.isValidAdPlacement(50, 50, 100, 100))
        assertTrue(controller.isValidAdPlacement(screen.width - 50, screen.height - 50, 100, 100))
        assertFalse(controller.isValidAdPlacement(49, 50, 100, 100))
        assertFalse(controller.isValidAdPlacement(50, screen.height - 49, 100, 100))
        // positionX keeps the last accepted x; the two rejected calls after it leave it unchanged.
        assertEquals(screen.width - 50, controller.positionX)
    }
}
