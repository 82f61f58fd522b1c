/*
 * Checks the offerwall screen against the stub backend. A public call starts the offerwall
 * activity, whose web view loads a URL built from the placement and the no-ads flag. The page's
 * JavaScript bridge can close the screen or open a store link. After closing, the rewards fetched
 * from the backend reach the game's callback. Load errors, decoding of script results and the
 * reward repository's empty and failed replies are covered as well.
 */
package pellevan.saykit.core

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Handler
import android.os.Messenger
import android.os.Looper
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pellevan.saykit.SayKit
import pellevan.saykit.feature.offerwall.OfferwallActivity

/**
 * Firebase Sessions binds its lifecycle service once an activity starts and sends it messages; here a
 * service that takes them and does nothing answers the binding.
 */
fun answerFirebaseSessions(context: Application) = shadowOf(context).setComponentNameAndServiceForBindService(
    ComponentName(context, "com.google.firebase.sessions.SessionLifecycleService"), Messenger(Handler(Looper.getMainLooper())).binder,
)

class OfferwallTest : BackendTest() {
    init {
        // Starting the offerwall activity makes Firebase Sessions bind its service, so that
        // binding has to be answered.
        answerFirebaseSessions(context)
    }

    @Test
    fun theOfferwallOpensClosesFromItsPageAndHandsTheGameTheRewards() {
        backend.rewards = """[{"currency":"coins","amount":5}]"""
        // The marker is changed only when the callback runs, which the wait loop below relies on.
        var rewards: String? = "none yet"
        SayKit.showOfferwall("shop", true) { rewards = it }
        // Builds the activity from the intent the public call started.
        val screen = Robolectric.buildActivity(OfferwallActivity::class.java, shadowOf(context).nextStartedActivity).setup()
        val url = shadowOf(screen.get().webView).lastLoadedUrl
        // The URL begins with appkey=hex, carries placement=shop, and ends with no_ads=1 because
        // no-ads was passed as true.
        assertTrue(url, url.startsWith("https://rewards.example/?appkey=hex&") && url.contains("&placement=shop&") && url.endsWith("&no_ads=1"))
        assertEquals("""{"no_ads":true,"placement":"shop"}""", backend.awaitEvent("sk_ofw_opened")["extra"].asString)
        (shadowOf(screen.get().webView).getJavascriptInterface("Android") as WebBridge).onClose()
        // The close request posts to the main looper, which has to run before the activity
        // finishes.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.get().isFinishing)
        screen.destroy()
        backend.awaitEvent("sk_ofw_closed")
        // Rewards are fetched after the screen closes, off the test thread, so the test waits
        // until the callback has run.
        while (rewards == "none yet") Thread.sleep(10)
        assertEquals("""[{"currency":"coins","amount":5}]""", rewards)
        assertFalse(app.offerwallManager().isOpen)
    }

    @Test
    fun onlyTheFirstLoadErrorIsReportedAndAStoreLinkOpensTheStorePage() {
        // Built directly with a placement extra, without going through the public call.
        val screen = Robolectric.buildActivity(OfferwallActivity::class.java, Intent().putExtra("placement", "shop")).setup().get()
        screen.viewModel.onLoadError("offline")
        screen.viewModel.onLoadError("still offline")
        assertTrue(screen.viewModel.state.value is OfferwallErrorState)
        // Only the first error text is reported, and a single error event is stored in all.
        assertEquals("offline", backend.awaitEvent("sk_ofw_error")["extra"].asString)
        (shadowOf(screen.webView).getJavascriptInterface("Android") as WebBridge).onOpenStore(" market://details?id=com.other.game ")
        shadowOf(Looper.getMainLooper()).idle()
        // The market link is trimmed and rewritten as the Play Store web URL for the same id.
        assertEquals("https://play.google.com/store/apps/details?id=com.other.game", shadowOf(context).nextStartedActivity.dataString)
        assertEquals(1, backend.events.count { it["event"].asString == "sk_ofw_error" })
    }

    // A page script's string result comes JSON-encoded.
    @Test
    fun aScriptsStringResultIsDecoded() = runBlocking {
        // The activity is only constructed, not set up, because the callback needs only an
        // instance.
        val screen = Robolectric.buildActivity(OfferwallActivity::class.java).get()
        // The escaped quotes and the \n in the script result come out as a real quote and a
        // newline.
        val text = suspendCancellableCoroutine { JsStringCallback(screen, it).onReceiveValue("\"say \\\"hi\\\"\\n\"") }
        assertEquals("say \"hi\"\n", text)
    }

    @Test
    fun noRewardsAndAFailedFetchAreToldApart() = runBlocking {
        backend.rewardsCode = 204
        backend.rewards = ""
        // A 204 reply gives the NoContentResult object, while a 500 gives null and logs an
        // sk_exception event.
        assertSame(NoContentResult, app.offerwallRewards().getRewards())
        backend.rewardsCode = 500
        assertNull(app.offerwallRewards().getRewards())
        assertTrue(backend.awaitEvent("sk_exception")["extra"].asString.startsWith("[OfferwallRewardRepository][loadFromNetwork]"))
    }
}
