/*
 * Sends a game message through the public live-request call to the stub live server. The test
 * checks the request body, the answer handed to the callback, and the request and response events
 * that are logged. A failing server still calls the callback.
 */
package pellevan.saykit.core

import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import pellevan.saykit.SayKit

class LiveRequestTest : BackendTest() {
    @Test
    fun theGamesMessageGoesToTheLiveServerAndItsAnswerToTheCallback() = runBlocking {
        // The stub answers with each key of the request mapped to "pong", so {"1":"ping"} comes
        // back as {"1":"pong"}.
        backend.liveRequest = { body -> JsonParser.parseString(body).asJsonObject.keySet().joinToString { """{"$it":"pong"}""" } }
        var answer: String? = null
        SayKit.requestLiveServer({ answer = it }, "ping").join()
        assertEquals("pong", answer)
        val request = generateSequence { backend.server.takeRequest() }.first { it.path == "/live/request" }
        // The single message is sent under the key "1".
        assertEquals("""{"1":"ping"}""", request.body.readUtf8())
        assertEquals("""{"1":"ping"}""", backend.awaitEvent("sk_live_request")["extra2"].asString)
        assertEquals("""{"1":"pong"}""", backend.awaitEvent("sk_live_response")["extra2"].asString)
    }

    @Test
    fun aFailedRequestGivesTheCallbackAnEmptyAnswer() = runBlocking {
        backend.routes["/live/request"] = { MockResponse().setResponseCode(500) }
        var answer: String? = null
        SayKit.requestLiveServer({ answer = it }, "ping").join()
        // On a 500 response the callback gets an empty string, not null.
        assertEquals("", answer)
    }
}
