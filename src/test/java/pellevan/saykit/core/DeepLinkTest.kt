/*
 * Follows deep links, from an activity's launch intent or from internal links, to the game's
 * callback. The callback gets JSON with the url and its query parameters. A link that arrives
 * before the callback is set is held and delivered once the callback is set. The launch link is
 * delivered only once across pauses and resumes. A throwing callback becomes an sk_exception
 * event. handleInternalLink emits to deepLinks only for links with the SayKit prefix, which is
 * matched regardless of case.
 */
package pellevan.saykit.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pellevan.saykit.SayKit
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    private val app = testContainer()
    private val handler = app.deepLinkHandler()
    /**
     * The callback may run off the test thread, so a blocking queue hands the JSON back.
     */
    private val received = LinkedBlockingQueue<String>()

    /**
     * Waits up to five seconds for the next payload.
     */
    private fun next() = JsonParser.parseString(received.poll(5, TimeUnit.SECONDS))

    @Test
    fun linkBeforeTheCallbackReachesItOnceItIsSet() {
        // The activity starts before the callback is set, so this link has to be held until then.
        Robolectric.buildActivity(Activity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://h.example/p?a=1&a=2&b="))).setup()
        SayKit.setDeepLinkReceivedCallback { received.add(it) }
        // For the repeated key a, only the first value, 1, is kept. The empty b stays as "".
        assertEquals(JsonParser.parseString("""{"url":"https://h.example/p?a=1&a=2&b=","parameters":{"a":"1","b":""}}"""), next())
        // An internal link reaches the same callback, with its parameters parsed the same way.
        handler.receive(InternalLinkEvent(Uri.parse("games.resourcer.hex://saykit/shop?x=y")))
        assertEquals(JsonParser.parseString("""{"url":"games.resourcer.hex://saykit/shop?x=y","parameters":{"x":"y"}}"""), next())
    }

    @Test
    fun opaqueLinkReachesTheGameWithNoParametersAndIsReported() {
        SayKit.setDeepLinkReceivedCallback { received.add(it) }
        // An opaque URI has no query part, so the parameters object comes out empty.
        Robolectric.buildActivity(Activity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("hexgame:level7"))).setup()
        assertEquals(JsonParser.parseString("""{"url":"hexgame:level7","parameters":{}}"""), next())
        // The link is reported as sk_dl_recieved, with the url and the parameters JSON.
        assertEquals(listOf("hexgame:level7", "{}"), app.events("sk_dl_recieved").single().let { listOf(it["extra"].asString, it["extra2"].asString) })
    }

    @Test
    fun theLaunchLinkIsDeliveredOnceWhateverScreensComeBetween() {
        SayKit.setDeepLinkReceivedCallback { received.add(it) }
        val game = Robolectric.buildActivity(Activity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://h.example/l"))).setup()
        // Takes the launch link's delivery, so any later item would be a repeat.
        next()
        game.pause()
        // Another screen comes and goes before the game resumes, and this is expected not to
        // deliver the launch link again.
        Robolectric.buildActivity(Activity::class.java).setup().pause()
        game.resume()
        // Half a second with nothing arriving confirms there was no second delivery.
        assertNull(received.poll(500, TimeUnit.MILLISECONDS))
    }

    @Test
    fun aCallbackThatThrowsIsReportedAndTheAppKeepsRunning() {
        initFirebase(app.context)
        SayKit.setDeepLinkReceivedCallback { throw IllegalStateException("game") }
        // The callback is invoked directly with an empty JSON object as its payload.
        handler.callDeepLinkReceivedCallback("{}")
        assertEquals("game", app.events("sk_exception").single()["extra2"].asString)
    }

    @Test
    fun internalLinkWithThePrefixGoesToTheFlowAndIsReported() = runBlocking {
        val model = WebShopResult(linkedMapOf("q" to "1"))
        // Unconfined starts collecting at once, so the emissions below are not missed.
        val next = async(Dispatchers.Unconfined) { handler.deepLinks.first() }
        handler.handleInternalLink(Uri.parse("other://x?q=1"), WebShopResult(linkedMapOf()))
        handler.handleInternalLink(Uri.parse("GAMES.RESOURCER.HEX://SAYKIT/done?q=1"), model)
        // The same model object comes through the flow, not another instance.
        assertSame(model, next.await())
        val event = app.events("sk_dl_recieved").single()
        assertEquals(1, event["param1"].asInt)
        assertEquals("GAMES.RESOURCER.HEX://SAYKIT/done?q=1", event["extra"].asString)
        // The model's map is reported, as JSON, in extra2.
        assertEquals("""{"q":"1"}""", event["extra2"].asString)
    }
}
