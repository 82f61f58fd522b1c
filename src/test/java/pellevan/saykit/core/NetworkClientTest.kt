/*
 * Checks the container's HTTP client setup and the network client's handling of error statuses.
 * The default client pins the backend host pattern. A client handed in from the stub reaches the
 * local mock server under backend URLs.
 */
package pellevan.saykit.core

import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pellevan.saykit.stubs.BackendStub
import pellevan.saykit.util.NetworkError

@RunWith(RobolectricTestRunner::class)
class NetworkClientTest {
    private val backend = BackendStub()
    private val appContext = AppContext(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() = backend.close()

    @Test
    fun theContainersClientPinsTheBackendHostsAndAHandedClientReachesTheLocalServer() = runBlocking {
        // Every pin in CertificatePins is registered for the **.pellevan.io pattern.
        assertEquals(CertificatePins.PINS.size, appContext.httpClient.certificatePinner.pins.count { it.pattern == "**.pellevan.io" })
        appContext.setHttpClient(backend.client())
        backend.config = """{"runtime":{}}"""
        // The URL names the real host, but the handed-in client sends it to the stub, which keeps
        // the path /config/hex.
        val result = appContext.networkClient.postJson("https://app.pellevan.io/config/hex".toHttpUrl(), "{}", 5.seconds, null)
        assertEquals("""{"runtime":{}}""", (result as HttpResponse).stringValue)
        assertEquals("/config/hex", backend.server.takeRequest().path)
    }

    @Test
    fun anErrorStatusGivesAFailureWithItsBodyOrThrowsWhenTheSourceIsAsked() = runBlocking {
        appContext.setHttpClient(backend.client())
        backend.routes["/bad"] = { MockResponse().setResponseCode(500).setBody("down") }
        val url = "https://live.pellevan.io/bad".toHttpUrl()
        // A 500 status from postJson gives a NetworkFailure that carries the response body.
        assertEquals("down", (appContext.networkClient.postJson(url, "{}", 5.seconds, null) as NetworkFailure).body)
        val error = assertThrows(NetworkError::class.java) { appContext.networkClient.executeSource(Request.Builder().url(url).build(), 5) }
        // executeSource instead throws, and the message lists the code, the status message and the
        // body.
        assertEquals("code=500, message=Server Error, body=down", error.message)
    }
}
