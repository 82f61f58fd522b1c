/*
 * Tests the impression log kept in impressions.json. start writes a log as a previous run would
 * have left it, loads it through ImpressionLogManager and sets the ping events. record then feeds
 * one impression through RecordImpressionLambda. The tests check the rewritten file, which pings
 * fire and which do not, the Facebook events, and that the log stops growing after a week.
 */
package pellevan.saykit.core

import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImpressionLogTest {
    /**
     * Unix seconds, the unit of every timestamp in the stored JSON.
     */
    private val now = (System.currentTimeMillis() / 1000).toInt()
    private val file = File(RuntimeEnvironment.getApplication().filesDir, "impressions.json")

    /** Reads a stored log, as the game's next launch does at start, with [pings] listed. */
    private fun start(log: String, pings: String): AppContext {
        file.writeText(log)
        val app = testContainer()
        runBlocking { ImpressionLogManager.loadData() }
        // A trigger count of 1000 keeps events stored, so awaitEvents can read them.
        app.remoteRuntime.analytics_events_trigger_count = 1000
        // Ping names are comma-separated.
        app.remoteConfig.ads_settings.ping_events = pings
        initFirebase(app.context)
        return app
    }

    private fun record(type: String, timestamp: Int, earnings: Float) =
        runBlocking { RecordImpressionLambda(ImpressionEvent(type, timestamp, 0f), earnings)(this) }

    @Test
    fun aRewardedImpressionIsLoggedPaidAndPingsItsFirstDay() {
        // The first start was an hour ago, so the impression falls on day 1; of the three pings,
        // only the two day-1 names are expected.
        val app = start("""{"firstStartTimestamp":${now - 3600},"data":[],"analyzedEvents":[]}""", "imp_d1_2,ltv_d1_1,imp_d2_1")
        FacebookSdk.setIsDebugEnabled(true)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        record("r", now, 0.012f)
        val log = JsonParser.parseString(file.readText()).asJsonObject
        assertEquals(0.012f, log["data"].asJsonArray[0].asJsonObject["cpm"].asFloat)
        assertEquals(listOf("imp_d1_2", "ltv_d1_1"), app.awaitEvents(2).map { it["event"].asString }.sorted())
        val facebook = ShadowLog.getLogs().map { it.msg }.filter { it.startsWith("Created app event") }
        assertTrue(facebook.toString(), facebook.any { it.contains("\"_eventName\":\"AdImpression\"") })
        // The Donate event carries the ad earnings parameter.
        assertTrue(facebook.any { it.contains("\"_eventName\":\"Donate\"") && it.contains("\"ads_earnings\"") })
    }

    @Test
    fun pingsSentBeforeARestartAreNotSentAgain() {
        // The first start was two days ago, and one impression is already stored with imp_d2_1
        // analyzed. The new impression adds a second one on the same day, so only imp_d2_2 is
        // sent.
        val stored = """{"firstStartTimestamp":${now - 2 * 86400},"data":[{"type":"i","timestamp":${now - 86400},"cpm":0.0}],"analyzedEvents":["imp_d2_1"]}"""
        val app = start(stored, "imp_d2_1,imp_d2_2")
        record("i", now - 86000, 0f)
        assertEquals(listOf("imp_d2_2"), app.awaitEvents(1).map { it["event"].asString })
    }

    @Test
    fun impressionsAWeekAfterTheFirstStartAreNotLogged() {
        val stored = """{"firstStartTimestamp":${now - 7 * 86400},"data":[],"analyzedEvents":[]}"""
        start(stored, "imp_d7_1,imp_d8_1")
        record("r", now, 0f)
        // The file is unchanged character for character: the impression is neither appended nor
        // rewritten after seven days.
        assertEquals(stored, file.readText())
    }
}
