/*
 * Exercises the live-updates repository against the stub's ping route. A ping built from ad info
 * puts that info in query parameters, and the JSON reply is parsed into ad settings, config and
 * commands. A failed ping yields null. The stored state survives a write and a read.
 */
package pellevan.saykit.core

import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import kotlin.time.Duration.Companion.seconds

class LiveUpdatesPingTest : BackendTest() {
    @Test
    fun anAdLoadIsPingedAndTheReplyRead() = runBlocking {
        backend.ping = """{"ads_settings":{"interstitial_floor":[1.5,0.5]},"config":{"timer":20}}"""
        // The PostBidding kind is sent as post_bid=1, the 3-second load time as "3", and the 7 as
        // lc.
        val ad = LiveUpdatesAdInfo("applovin", PostBidding, 0.0123456789, 1.5f, 0, 3.seconds, 7, 2)
        val reply = app.liveUpdatesRepository.loadResponse(PingParams("int_load", adUnit = ad))!!
        assertEquals(listOf(1.5f, 0.5f), reply.adsSettings!!.interstitialFloors)
        // The reply's timer of 20 is read as seconds.
        assertEquals(20.seconds, reply.config!!.timer.value)
        val url = backend.server.takeRequest().requestUrl!!
        assertEquals("/live/ping", url.encodedPath)
        assertEquals(listOf("int_load", "applovin", "1", "3", "7"), listOf("kind", "network", "post_bid", "load_time", "lc").map { url.queryParameter(it) })
    }

    @Test
    fun aCommandOfTheReplyIsLoggedAsSkCommand() = runBlocking {
        backend.ping = """{"commands":[{"kind":"fb","hash":"h","pstr":"lvl","pfloat":1.5,"pint":2}]}"""
        val command = app.liveUpdatesRepository.loadResponse(PingParams("imp_rew"))!!.commands.single()
        app.eventLoggerWrapper.logCommand(command)
        // The reply's pstr, pfloat and pint keys are logged under the labels string, float and
        // int.
        assertEquals("kind=fb, hash=h, string=lvl, float=1.5, int=2", backend.awaitEvent("sk_command")["extra"].asString)
    }

    @Test
    fun aFailedPingGivesNoReply() = runBlocking {
        backend.routes["/live/ping"] = { MockResponse().setResponseCode(500) }
        assertNull(app.liveUpdatesRepository.loadResponse(PingParams("imp_bnr")))
    }

    @Test
    fun theStateIsKeptInConversionsJson() = runBlocking {
        val repository = app.liveUpdatesRepository
        // Nothing has been written yet, so the read gives null.
        assertNull(repository.readData())
        repository.writeData(LiveUpdatesState(LiveUpdatesState.StateHeader(TimeoutValue(40.seconds)), listOf("h1")))
        val read = repository.readData()!!
        assertEquals(40.seconds to listOf("h1"), read.header.timer.value to read.hashes)
    }
}
