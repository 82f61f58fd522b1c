package games.resourcer.hex

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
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
        // Firebase Sessions' own service runs apart from the game on a device; here it cannot be bound.
        shadowOf(context).declareComponentUnbindable(ComponentName(context, "com.google.firebase.sessions.SessionLifecycleService"))
        // What the game's google-services setup and an earlier session would have left.
        FirebaseApp.initializeApp(context, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setProjectId("hex").setApiKey("k").build())
        context.getSharedPreferences("saykit", Context.MODE_PRIVATE).edit()
            .putString("SAYKIT_ATTRIBUTION_DATA", """{"adjustCache":"organic","trackerName":"Organic"}""").commit()

        // Opened from a push notification that carries a link into the game.
        val launch = Intent(Intent.ACTION_VIEW, Uri.parse("hexgame:level7")).putExtra("google.message_id", "m1")
        val game = Robolectric.buildActivity(HexActivity::class.java, launch).create()
        println("screen the SDK knows: ${ServiceLocator.appContext.activityTracker().activity.value?.javaClass?.simpleName}")
        // The start waits for the main thread, so the container gets the stand-ins first.
        ServiceLocator.appContext.httpClient = backend.client()
        ServiceLocator.appContext.setBillingClientFactory { _, listener -> FakeBillingClient(listener) }
        game.start().resume().visible()
        // The main thread runs as a device's would until the awaited answer is there.
        fun runUntil(done: () -> Boolean) {
            while (!done()) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        runUntil { SayKit.initState == SayKitInitState.Done }
        backend.awaitEvent("play_store")
        val request = shadowOf(game.get()).lastRequestedPermission
        println("permission asked: ${request.requestedPermissions.toList()}")
        // The player allows notifications: the SDK asks Firebase Messaging for the push token, which
        // cannot be had without Google Play services (notification_token code 2).
        game.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        runUntil { backend.events.any { it["event"].asString == "notification_token" } }
        println("push token event: ${backend.awaitEvent("notification_token").let { listOf(it["param1"], it["extra2"]) }}")
        backend.awaitEvent("notification_start")
        backend.awaitEvent("rewarded_loaded")
        println("after the ads' loads: interstitial ready: ${SayKit.isInterstitialReady()}, rewarded ready: ${SayKit.isRewardedReady()}")
        println("events uploaded: ${backend.events.map { it["event"].asString }}")
        backend.close()
    }
}
