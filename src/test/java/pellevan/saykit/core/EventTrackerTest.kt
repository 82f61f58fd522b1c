/*
 * Tests the event pipeline against a MockWebServer. Tracked events are stored in analyticsStorage
 * and uploaded once the remote trigger count is reached, or at once when privacy is set. They are
 * deleted only after a successful response. setUp points the HTTP client at the local server and
 * sets the trigger count to 5, so ordinary events wait unless a test lowers it.
 */
package pellevan.saykit.core

import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EventTrackerTest {
    private val server = MockWebServer()
    private lateinit var app: AppContext

    @Before
    fun setUp() {
        server.start()
        app = testAppContext()
        // At 5, a single ordinary event stays stored and can be read back.
        app.remoteRuntime.analytics_events_trigger_count = 5
        app.httpClient = localClient(server)
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * count() is a suspend function, so it is bridged with runBlocking.
     */
    private fun storedCount() = runBlocking { app.analyticsStorage.count() }

    /**
     * Polls up to 100 times, 20 ms apart (about 2 s). The final assert then fails with the real
     * count instead of timing out silently.
     */
    private fun awaitStored(count: Int) {
        repeat(100) { if (storedCount() == count) return else Thread.sleep(20) }
        assertEquals(count, storedCount())
    }

    @Test
    fun criticalEventIsStoredAndUploadedAtOnceThenDeleted() {
        server.enqueue(MockResponse())
        // The upload shows param1 -5 sent as 0, an unset extra2 as an empty string, and sequence 1
        // for the first event.
        app.eventTracker.track("sk_start", privacy = true, param1 = -5, message = "hello")
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/events/hex", request.path)
        val event = JsonParser.parseString(request.body.readUtf8()).asJsonArray[0].asJsonObject
        assertEquals("sk_start", event["event"].asString)
        assertEquals(0, event["param1"].asInt)
        assertEquals("hello", event["extra"].asString)
        assertEquals("", event["extra2"].asString)
        assertEquals(app.deviceIdProvider.deviceId, event["device_id"].asString)
        assertEquals(1, event["sequence"].asInt)
        // The stored row is removed once the server answers 200.
        awaitStored(0)
    }

    @Test
    fun eventsWaitForTheTriggerCountAndGoInBatches() {
        // With a trigger of 3, a batch size of 2 and no delay, the third event sends the three
        // stored events as two requests of 2 and 1.
        app.remoteRuntime.analytics_events_trigger_count = 3
        app.remoteRuntime.analytics_batch_size = 2
        app.remoteRuntime.analytics_batch_delay = 0f
        server.enqueue(MockResponse())
        server.enqueue(MockResponse())
        app.eventTracker.track("a")
        app.eventTracker.track("b")
        awaitStored(2)
        // Two events are below the trigger count, so nothing has been sent yet.
        assertEquals(0, server.requestCount)
        app.eventTracker.track("c")
        assertEquals(2, JsonParser.parseString(server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8()).asJsonArray.size())
        assertEquals(1, JsonParser.parseString(server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8()).asJsonArray.size())
        awaitStored(0)
    }

    @Test
    fun failedUploadKeepsTheEvents() {
        // A 500 answer leaves the event in storage.
        server.enqueue(MockResponse().setResponseCode(500))
        app.eventTracker.track("x", privacy = true)
        server.takeRequest(5, TimeUnit.SECONDS)!!
        awaitStored(1)
    }

    @Test
    fun javaMaskResetsTheMarkedSlots() {
        server.enqueue(MockResponse())
        // 3998 keeps name, param1 and param2 only, and clears privacy, so the event waits.
        EventLogger.trackEvent(app.eventTracker, "sk_volume", "s", "a", "t", 1, 7, 3, "e", "e2", 3998)
        val event = app.awaitEvents(1)[0]
        assertEquals(listOf(1, 7, 0), listOf("param1", "param2", "param3").map { event[it].asInt })
        assertEquals("", event["extra"].asString)
        // The session id is filled from sessionIdHolder, and player_id is absent from the JSON
        // rather than empty.
        assertEquals(app.sessionIdHolder.sessionId, event["session"].asString)
        assertNull(event["player_id"])
    }

    @Test
    fun sequenceSkipsNineWhichOnlyTheAppExitTakes() {
        // With the counter at 8, the next ordinary event would take 9. Since 9 belongs to
        // sk_app_exit, "a" gets 10.
        app.sequenceProvider.sequence = 8
        app.eventTracker.track("a")
        app.eventTracker.track("sk_app_exit")
        val sequences = app.awaitEvents(2).associate { it["event"].asString to it["sequence"].asInt }
        assertEquals(mapOf("a" to 10, "sk_app_exit" to 9), sequences)
    }
}
