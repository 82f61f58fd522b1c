/*
 * Checks the install-referrer lookup against a stub backend. Without the store service, the lookup
 * logs an error event and leaves the sent flag at zero. A processed referrer is logged once and
 * then rides in the body of the first config request.
 */
package pellevan.saykit.core

import com.google.gson.JsonParser
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class InstallReferrerTest : BackendTest() {
    @Test
    fun withoutThePlayStoreServiceTheLookupReportsAnErrorAndIsNotMarkedSent() = runBlocking {
        app.referrer.init()
        assertEquals("FEATURE_NOT_SUPPORTED", backend.awaitEvent("install_referrer_error")["extra"].asString)
        assertEquals(0, Prefs.getInt("SAYKIT_INSTALL_REFERRER_SENT"))
    }

    @Test
    fun aReferrerIsTrackedOnceAndSentWithTheFirstStartConfigRequest() = runBlocking {
        app.referrer.processResult(ReferrerResult("utm_source=ad", 100, 7), 2.seconds)
        val event = backend.awaitEvent("install_referrer")
        // The result's two numbers and the 2-second duration come out as param1 to param3: 100, 7
        // and 2.
        assertEquals(listOf(100, 7, 2), listOf("param1", "param2", "param3").map { event[it].asInt })
        assertEquals("utm_source=ad", event["extra"].asString)
        app.referrer.init()
        backend.config = "{}"
        RemoteConfigManager.refreshConfig()
        // Requests made before the config call are skipped, because the mock server hands requests
        // out in arrival order.
        val body = generateSequence { backend.server.takeRequest() }.first { it.path!!.startsWith("/config/") }.body.readUtf8()
        assertEquals("utm_source=ad", JsonParser.parseString(body).asJsonObject["install_referrer"].asString)
        backend.awaitEvent("config_loaded")
        // Only these two events are stored, so the config refresh did not log the referrer a
        // second time.
        assertEquals(listOf("install_referrer", "config_loaded"), backend.events.map { it["event"].asString })
    }
}
