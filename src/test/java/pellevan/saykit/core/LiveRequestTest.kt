package pellevan.saykit.core

import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pellevan.saykit.SayKit
import pellevan.saykit.stubs.BackendStub

@RunWith(RobolectricTestRunner::class)
class LiveRequestTest {
    private val backend = BackendStub()
    private val app = AppContext(RuntimeEnvironment.getApplication()).also { ServiceLocator.appContext = it }

    @Before
    fun setUp() {
        app.httpClient = backend.client()
        RemoteConfigManager.config.runtime.analytics_events_trigger_count = 1
    }

    @After
    fun tearDown() {
        backend.close()
        RemoteConfigManager.config = RemoteConfig()
    }

    @Test
    fun theGamesMessageGoesToTheLiveServerAndItsAnswerToTheCallback() = runBlocking {
        backend.liveRequest = { body -> JsonParser.parseString(body).asJsonObject.keySet().joinToString { """{"$it":"pong"}""" } }
        var answer: String? = null
        SayKit.requestLiveServer({ answer = it }, "ping").join()
        assertEquals("pong", answer)
        val request = generateSequence { backend.server.takeRequest() }.first { it.path == "/live/request" }
        assertEquals("""{"1":"ping"}""", request.body.readUtf8())
        assertEquals("""{"1":"ping"}""", backend.awaitEvent("sk_live_request")["extra2"].asString)
        assertEquals("""{"1":"pong"}""", backend.awaitEvent("sk_live_response")["extra2"].asString)
    }

    @Test
    fun aFailedRequestGivesTheCallbackAnEmptyAnswer() = runBlocking {
        backend.routes["/live/request"] = { MockResponse().setResponseCode(500) }
        var answer: String? = null
        SayKit.requestLiveServer({ answer = it }, "ping").join()
        assertEquals("", answer)
    }
}
