/*
 * Tests the crash tracker's handler. install puts the tracker in front of the default
 * uncaught-exception handler. While the tracker is not activated, crashes are cached in shared
 * preferences under saykit_crashes. Once it is activated, sendPendingReports turns the cache into
 * crash events, and any later crash is sent at once. The @After puts back the original default
 * handler, since install replaces it for the whole JVM.
 */
package pellevan.saykit.core

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CrashTrackerTest {
    private val app = testAppContext()
    private val tracker = app.crashTracker
    /**
     * Captured when the test is constructed, before any test installs the tracker.
     */
    private val original = Thread.getDefaultUncaughtExceptionHandler()

    @After
    fun restoreHandler() = Thread.setDefaultUncaughtExceptionHandler(original)

    /**
     * Calls the handler directly instead of throwing, so the test thread keeps running.
     */
    private fun crash(message: String) =
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), RuntimeException(message))

    /**
     * Caching happens in the background, so this polls up to 100 times, 20 ms apart.
     */
    private fun awaitCached(count: Int): List<CrashEventPayload> {
        for (i in 1..100) if (tracker.getCachedCrashes().size == count) break else Thread.sleep(20)
        return tracker.getCachedCrashes().also { assertEquals(count, it.size) }
    }

    @Test
    fun crashBeforeActivationIsKeptThenSentAsCrashEventAndThePreviousHandlerRuns() {
        var previous: Throwable? = null
        // Set before install, so the tracker keeps this handler as the previous one and passes the
        // crash on to it.
        Thread.setDefaultUncaughtExceptionHandler { _, t -> previous = t }
        tracker.install()
        crash("boom")
        assertEquals("boom", previous?.message)
        val cached = awaitCached(1)[0]
        // Cached crashes are sent only after activation.
        tracker.activated.set(true)
        runBlocking { tracker.sendPendingReports() }
        val event = app.awaitEvents(1)[0]
        // The event carries the session and time stored with the crash, not the current ones.
        assertEquals(listOf("crash", "boom", cached.session, cached.time), listOf("event", "extra", "session", "time").map { event[it].asString })
        assertEquals(cached.stackTrace, event["extra2"].asString)
        assertEquals(0, tracker.getCachedCrashes().size)
    }

    @Test
    fun atMostTenCrashesAreKeptDroppingTheOldest() {
        val old = (1..10).map { CrashEventPayload("t$it", "m$it", "s", "x", "y") }
        // Ten crashes fill the cache before install. commit writes them synchronously, so the
        // tracker sees them at once.
        app.sharedPreferences.edit().putString("saykit_crashes", JsonUtils.toJson(old, CrashListTypeToken().type)).commit()
        tracker.install()
        crash("new")
        for (i in 1..100) if (tracker.getCachedCrashes().last().message == "new") break else Thread.sleep(20)
        // Adding one crash to ten drops m1, which leaves m2 first and "new" last.
        assertEquals(listOf("m2", "new"), tracker.getCachedCrashes().let { listOf(it.first().message, it.last().message) })
        assertEquals(10, tracker.getCachedCrashes().size)
    }

    @Test
    fun crashAfterActivationIsSentAtOnceWithTheCurrentSession() {
        tracker.install()
        tracker.activated.set(true)
        crash("late")
        val event = app.awaitEvents(1)[0]
        assertEquals(app.sessionIdHolder.sessionId, event["session"].asString)
        assertEquals("late", event["extra"].asString)
        // A crash after activation never reaches the cache key.
        assertNull(tracker.sharedPreferences.getString("saykit_crashes", null))
    }
}
