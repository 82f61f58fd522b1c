package pellevan.saykit.core

import android.os.Looper
import kotlinx.coroutines.runBlocking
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

class OfferwallTest : BackendTest() {
    @Test
    fun theOfferwallOpensClosesFromItsPageAndHandsTheGameTheRewards() {
        backend.rewards = """[{"currency":"coins","amount":5}]"""
        var rewards: String? = "none yet"
        SayKit.showOfferwall("shop", true) { rewards = it }
        val screen = Robolectric.buildActivity(OfferwallActivity::class.java, shadowOf(context).nextStartedActivity).setup()
        val url = shadowOf(screen.get().webView).lastLoadedUrl
        assertTrue(url, url.startsWith("https://rewards.example/?appkey=hex&") && url.contains("&placement=shop&") && url.endsWith("&no_ads=1"))
        assertEquals("""{"no_ads":true,"placement":"shop"}""", backend.awaitEvent("sk_ofw_opened")["extra"].asString)
        (shadowOf(screen.get().webView).getJavascriptInterface("Android") as WebBridge).onClose()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.get().isFinishing)
        screen.destroy()
        backend.awaitEvent("sk_ofw_closed")
        while (rewards == "none yet") Thread.sleep(10)
        assertEquals("""[{"currency":"coins","amount":5}]""", rewards)
        assertFalse(app.offerwallManager().isOpen)
    }

    @Test
    fun noRewardsAndAFailedFetchAreToldApart() = runBlocking {
        backend.rewardsCode = 204
        backend.rewards = ""
        assertSame(NoContentResult, app.offerwallRewards().getRewards())
        backend.rewardsCode = 500
        assertNull(app.offerwallRewards().getRewards())
        assertTrue(backend.awaitEvent("sk_exception")["extra"].asString.startsWith("[OfferwallRewardRepository][loadFromNetwork]"))
    }
}
