/*
 * Exercises how RemoteConfigManager loads the config and how it fetches it from BackendTest's
 * server. An embedded asset is copied to storage, a stored file overrides it, and a network fetch
 * replaces, applies and stores the config. It also covers compressed replies, whose body starts
 * with an int giving the compression type, and failed fetches: error status, unknown type,
 * malformed JSON, and short or cut bodies. In every failure case the tests check that the current
 * hash or the stored file stays unchanged. Each load reports config_loaded with its source, and
 * the updated callback runs after every refresh.
 */
package pellevan.saykit.core

import com.google.gson.JsonParser
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import pellevan.saykit.SayKit
import pellevan.saykit.SayKitRemoteConfigUpdatedCallback

class RemoteConfigTest : BackendTest() {
    /**
     * The stored-config file used by the loads below, which pass "hex" and an empty second
     * argument.
     */
    private val stored get() = File(context.filesDir, "config_hex_.json")

    /**
     * Builds a minimal reply whose runtime hash and game_settings value both carry the marker, so
     * a test can tell which config won.
     */
    private fun config(hash: String) = """{"runtime":{"hash":"$hash","analytics_events_trigger_count":1},"game_settings":{"g":"$hash"}}"""

    @Test
    fun theEmbeddedConfigIsCopiedToStorageAndTheStoredOneWinsNextTime() = runBlocking<Unit> {
        RemoteConfigManager.loadFromStorageOrAssets("hex", "")
        assertEquals("embedded", RemoteConfigManager.config.runtime.hash)
        assertEquals("""{"level":3}""", SayKit.gameSettings)
        // With no stored file, the embedded asset supplies hash "embedded" and game settings
        // {"level":3}, and config_loaded reports "embedded".
        assertEquals("embedded", backend.awaitEvent("config_loaded")["extra"].asString)
        stored.writeText(config("stored"))
        RemoteConfigManager.loadFromStorageOrAssets("hex", "")
        assertEquals("stored", RemoteConfigManager.config.runtime.hash)
        assertTrue(RemoteConfigManager.initialized)
        // Clearing the recorded events makes awaitEvent find the second load's config_loaded
        // instead of the first.
        backend.events.clear()
        assertEquals("cached", backend.awaitEvent("config_loaded")["extra"].asString)
    }

    @Test
    fun withNoStoredOrEmbeddedConfigAndNoReplyTheConfigIsNotInitialized() = runBlocking<Unit> {
        // Key "other" has neither a stored file nor an embedded asset. The load reports sk_warning
        // instead of throwing.
        RemoteConfigManager.loadFromStorageOrAssets("other", "1")
        backend.awaitEvent("sk_warning")
        backend.routes["/config/"] = { MockResponse().setBody("not json") }
        // With nothing loaded and a reply that is not JSON, ensureInitialized throws
        // IllegalStateException and the config keeps its empty default hash.
        assertThrows(IllegalStateException::class.java) { runBlocking { RemoteConfigManager.ensureInitialized() } }
        assertEquals("", RemoteConfigManager.config.runtime.hash)
    }

    @Test
    fun theFetchPostsTheDeviceAndReplacesAppliesAndStoresTheConfig() = runBlocking<Unit> {
        // Replacing "1}," (the end of the trigger count) inserts applied_experiments into runtime,
        // so the reply also reports experiment e1.
        backend.config = config("fetched").replace("1},", "1,\"applied_experiments\":\"e1\"},")
        RemoteConfigManager.ensureInitialized()
        // Skips the analytics posts to /events/, so the first other request taken from the server
        // is the config fetch.
        val request = generateSequence { backend.server.takeRequest() }.first { !it.path!!.startsWith("/events/") }
        assertTrue(request.path!!.startsWith("/config/hex?_="))
        val body = JsonParser.parseString(request.body.readUtf8()).asJsonObject
        assertEquals(app.deviceIdProvider.deviceId, body["device_id"].asString)
        assertEquals(3, body["v"].asInt)
        assertEquals("fetched", RemoteConfigManager.config.runtime.hash)
        assertEquals("""{"g":"fetched"}""", SayKit.gameSettings)
        assertTrue(stored.readText().contains("fetched"))
        assertEquals("network", backend.awaitEvent("config_loaded")["extra"].asString)
        assertEquals("e1", backend.awaitEvent("sk_experiments")["extra"].asString)
        // Resetting to a default config and loading again from storage shows that the fetched
        // config was written to the file and now wins over the embedded one.
        RemoteConfigManager.config = RemoteConfig()
        RemoteConfigManager.loadFromStorageOrAssets("hex", "")
        assertEquals("""{"g":"fetched"}""", SayKit.gameSettings)
    }

    @Test
    fun aCompressedReplyIsUnpackedByItsType() = runBlocking<Unit> {
        // Types 1 to 3 are each unpacked to the same JSON. config_loaded then reports the type in
        // param2, in the order 1, 2, 3.
        for (type in 1..3) {
            backend.config = config("type$type")
            backend.configCompression = type
            RemoteConfigManager.ensureInitialized()
            assertEquals("type$type", RemoteConfigManager.config.runtime.hash)
        }
        backend.awaitEvent("config_loaded", 3)
        assertEquals(listOf(1, 2, 3), backend.events.filter { it["event"].asString == "config_loaded" }.map { it["param2"].asInt })
    }

    @Test
    fun anUnknownCompressionTypeOrAMalformedReplyLeavesTheConfig() = runBlocking<Unit> {
        // The hash is set to "old" in place, so the test can see that neither bad reply replaced
        // the config.
        RemoteConfigManager.config.runtime.hash = "old"
        backend.routes["/config/"] = {
            MockResponse().setHeader("content-type", "application/octet-stream").setBody(Buffer().writeInt(9).writeUtf8("{}"))
        }
        RemoteConfigManager.refreshConfig()
        backend.routes["/config/"] = { MockResponse().setBody("{\"runtime\":") }
        RemoteConfigManager.refreshConfig()
        assertEquals("old", RemoteConfigManager.config.runtime.hash)
        assertFalse(stored.exists())
        backend.awaitEvent("sk_exception")
    }

    @Test
    fun anErrorStatusOrABodyThatCannotBeUnpackedIsNoLoad() = runBlocking<Unit> {
        // A 500 status and a type-2 body that cannot be unpacked both count as no load, so nothing
        // is stored.
        backend.routes["/config/"] = { MockResponse().setResponseCode(500).setBody("""{"error":"down"}""") }
        RemoteConfigManager.refreshConfig()
        backend.routes["/config/"] = {
            MockResponse().setHeader("content-type", "application/octet-stream").setBody(Buffer().writeInt(2).writeUtf8("not brotli"))
        }
        RemoteConfigManager.refreshConfig()
        assertFalse(stored.exists())
    }

    @Test
    fun aShortOrCutBodyFailsTheFetchQuietly() = runBlocking<Unit> {
        RemoteConfigManager.config.runtime.hash = "old"
        val octets = { body: Buffer -> MockResponse().setHeader("content-type", "application/octet-stream").setBody(body) }
        val cut = SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY
        // Three failures are tried in turn. The first is a two-byte body, too short for the
        // four-byte type. The second is a plain body 500 configs long, cut mid-transfer, and the
        // third is a compressed body cut the same way. None of them escapes refreshConfig, and the
        // hash stays "old".
        for (reply in listOf(octets(Buffer().writeShort(2)), MockResponse().setBody(config("cut").repeat(500)).setSocketPolicy(cut),
            octets(Buffer().writeInt(2).writeUtf8(config("cut").repeat(500))).setSocketPolicy(cut))) {
            backend.routes["/config/"] = { reply }
            RemoteConfigManager.refreshConfig()
        }
        assertEquals("old", RemoteConfigManager.config.runtime.hash)
    }

    @Test
    fun theUpdatedCallbackFollowsEachRefreshEvenAFailedOne() = runBlocking<Unit> {
        var calls = 0
        // The callback counts its calls: a successful refresh and then a failing one give two
        // calls, while the config keeps r1 from the first.
        SayKit.remoteConfigUpdatedCallback = SayKitRemoteConfigUpdatedCallback { calls++ }
        backend.config = config("r1")
        RemoteConfigManager.refreshConfig()
        backend.routes["/config/"] = { MockResponse().setResponseCode(500).setBody("down") }
        RemoteConfigManager.refreshConfig()
        assertEquals(2, calls)
        assertEquals("r1", SayKit.remoteConfig.runtime.hash)
    }

    @Test
    fun aManualReloadRefetchesOnlyWhenTheLiveServerSaysSo() = runBlocking<Unit> {
        var calls = 0
        SayKit.remoteConfigUpdatedCallback = SayKitRemoteConfigUpdatedCallback { calls++ }
        backend.config = config("reloaded")
        // The live server's reloadConfig flag decides what happens. With 0, only the migrate
        // request is sent and the config and callback stay untouched. With 1, the config is
        // fetched, the callback runs once and config_migration reports the source.
        backend.migrate = """{"reloadConfig":0}"""
        SayKit.reloadConfigManually("test").join()
        val migrate = generateSequence { backend.server.takeRequest() }.first { !it.path!!.startsWith("/events/") }
        // The migrate request names the app key and the config version in its query, and sends the
        // source as a JSON body.
        assertTrue(migrate.path!!.startsWith("/live/migrate?appKey=hex&config_version"))
        assertEquals("""{"source":"test"}""", migrate.body.readUtf8())
        assertEquals("", RemoteConfigManager.config.runtime.hash)
        assertEquals(0, calls)
        backend.migrate = """{"reloadConfig":1}"""
        SayKit.reloadConfigManually("test").join()
        assertEquals("reloaded", RemoteConfigManager.config.runtime.hash)
        assertEquals(1, calls)
        assertEquals("test", backend.awaitEvent("config_migration")["extra"].asString)
    }
}
