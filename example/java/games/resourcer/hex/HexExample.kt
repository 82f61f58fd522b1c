package games.resourcer.hex

import android.content.Context
import android.os.Looper
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pellevan.saykit.SayKit
import pellevan.saykit.SayKitInitState
import pellevan.saykit.core.ServiceLocator
import pellevan.saykit.stubs.BackendStub
import pellevan.saykit.stubs.FakeBillingClient

/**
 * Runs [HexActivity] under Robolectric (`mvn -B -q test -Dtest=HexExample`) with the stand-ins:
 * the backend ([BackendStub]: config and texts), AppLovin (on the class path) and Play Billing
 * ([FakeBillingClient]). It prints what the game sees, then the events the SDK uploaded.
 */
@RunWith(RobolectricTestRunner::class)
class HexExample {
    @Test
    fun run() {
        val backend = BackendStub().apply {
            config = """{"runtime":{"hash":"served by the backend stand-in"},"game_settings":{"level":1},"ads_settings":
                {"maxsdk_enabled":1,"maxsdk_key":"key","maxsdk_interstitial_id":"inter","maxsdk_rewarded_id":"rew",
                "amazon_aps_enabled":1,"amazon_aps_app_id":"hex","amazon_aps_inter_slot_id":"inter","amazon_aps_rewarded_slot_id":"rew"}}"""
            translations = mapOf("en" to mapOf("play" to "Play!"))
        }
        val context = RuntimeEnvironment.getApplication()
        // What the game's google-services setup and an earlier session would have left.
        FirebaseApp.initializeApp(context, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setProjectId("hex").setApiKey("k").build())
        context.getSharedPreferences("saykit", Context.MODE_PRIVATE).edit()
            .putString("SAYKIT_ATTRIBUTION_DATA", """{"adjustCache":"organic","trackerName":"Organic"}""").commit()

        Robolectric.buildActivity(HexActivity::class.java).create()
        // The start waits for the main thread, so the container gets the stand-ins first.
        ServiceLocator.appContext.httpClient = backend.client()
        ServiceLocator.appContext.setBillingClientFactory { _, _ -> FakeBillingClient() }
        while (SayKit.initState != SayKitInitState.Done) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        backend.awaitEvent("play_store")
        backend.awaitEvent("rewarded_loaded")
        println("after the ads' loads: interstitial ready: ${SayKit.isInterstitialReady()}, rewarded ready: ${SayKit.isRewardedReady()}")
        println("events uploaded: ${backend.events.map { it["event"].asString }}")
        backend.close()
    }
}
