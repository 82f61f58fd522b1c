/*
 * Robolectric tests of starting mediation with stubbed AppLovin classes. Each test builds a remote
 * config with a banner and an interstitial unit, applies its ad settings, resumes an activity and
 * starts mediation. It then checks the banner in the activity's content, interstitial loading,
 * in-play ads and the logged events, with lazy mediation on or off.
 */
package pellevan.saykit.core

import android.app.Activity
import android.view.ViewGroup
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.sdk.AppLovinSdk
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pellevan.saykit.SayKit
import pellevan.saykit.SayKitConfig

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {
    private lateinit var app: AppContext

    @Before
    fun setUp() {
        app = adTestContainer()
        // Resets the stubs' shared counters and errors, so earlier tests do not affect the counts
        // checked here.
        AppLovinSdk.reset()
        MaxAdView.reset()
        MaxNativeAdLoader.reset()
        MaxInterstitialAd.loadErrors.clear()
    }

    /** Starts mediation on an activity with a banner and an interstitial ad unit; returns its content. */
    private fun start(lazy: Int, settings: String = ""): ViewGroup {
        // settings is spliced in just before ads_settings closes, and lazy becomes runtime's
        // sk_lazy_mediation value.
        RemoteConfigManager.config = RemoteConfig().also {
            RemoteConfigParser.populate(it, """{"ads_settings":{"maxsdk_enabled":1,"maxsdk_key":"key",
                "maxsdk_banner_id":"000000000000000c","maxsdk_interstitial_id":"inter"$settings},
                "runtime":{"sk_lazy_mediation":$lazy}}""")
        }
        app.adsSettings().apply(RemoteConfigManager.config.ads_settings)
        // Resumed before mediation starts, so the banner has an activity to attach to.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        runBlocking { app.adManager.startMediation() }
        return activity.findViewById<ViewGroup>(android.R.id.content)!!
    }

    @Test
    fun startMediationStartsTheBannerAndLoadsAnInterstitial() {
        val content = start(lazy = 0)
        // Polls on the main thread until the banner view is added.
        waitOnMain { content.childCount == 1 }
        app.events("interstitial_loaded")
        // No inplay_id: the in-play ads stay off.
        assertEquals(0, MaxNativeAdLoader.loadCount)
        // The game's activity is there: the ANR reports name the game (GameActivity(3)).
        assertEquals("Game" to 1, app.events("activity").first().let { it["extra"].asString to it["param2"].asInt })
        assertEquals(3, app.anrState.threadInfo.type)
    }

    @Test
    fun lazyMediationStartsTheAdUnitsInItsJobAndTimesThem() {
        val content = start(lazy = 1)
        // A second start while the lazy job runs starts nothing more.
        runBlocking { app.adManager.startMediation() }
        app.events("sk_mediation_loaded")
        waitOnMain { content.childCount == 1 }
        app.events("interstitial_loaded")
        assertEquals(1, app.events("activity").size)
    }

    @Test
    fun theGameHidesAndShowsTheBanner() {
        val content = start(lazy = 0)
        waitOnMain { content.childCount == 1 }
        SayKit.hideBanner()
        waitOnMain { content.childCount == 0 }

        // Back-dates the last impression by one banner interval before the banner is shown again.
        app.impressionTimer.timestamp = app.currentDuration.value - AdTimeouts.bannerInterval
        SayKit.showBanner()
        waitOnMain { content.childCount == 1 }
    }

    @Test
    fun disableBannerSkipsTheBannerButNotTheInterstitials() {
        app.configHolder.config = SayKitConfig(disableBanner = true)
        start(lazy = 0)
        // No subscriber means the banner component was never started.
        assertEquals(0, app.bannerComponent.events.subscriptionCount.value)
        waitOnMain { app.maxInitializer.isInterstitialReady() }
    }

    @Test
    fun anInPlayIdStartsTheInPlayAds() {
        // The leading comma continues the ads_settings object, adding an in-play unit and count.
        start(lazy = 0, settings = ""","inplay_id":"000000000000000d","inplay_ads_count":1""")
        waitOnMain { MaxNativeAdLoader.loadCount == 1 }
    }
}
