/*
 * Drives the ANR monitor under Robolectric, where the main looper runs only when the test idles
 * it, so any wait in the test counts as a main-thread stall. Each test starts the monitor with a
 * timeout and a mode, then reads the events collected by awaitEvents. It checks through
 * ShadowProcess whether that mode killed the process.
 */
package pellevan.saykit.core

import android.os.Process
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowProcess
import kotlin.time.Duration.Companion.seconds

@RunWith(RobolectricTestRunner::class)
class AnrTrackerTest {
    private val app = testAppContext()

    // The main looper runs nothing while the test waits, so the main thread stalls.
    @Test
    fun mainThreadStallBecomesAnAnrEvent() {
        app.anrMonitor.start(1.seconds, null)
        val event = app.awaitEvents(1)[0]
        // Three fields are read into one list, so a single assertion covers the event name, the
        // thread and the first parameter.
        assertEquals(listOf("anr", "main", "0"), listOf("event", "extra2", "param1").map { event[it].asString })
        assertTrue(event["extra"].asString.startsWith(AnrWatchdog.AnrError::class.java.name))
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun outOfRangeTimeoutWarnsAndModeAllKillsTheProcess() {
        // A zero timeout is out of range and adds an sk_warning event to the anr and anr_exit
        // events.
        app.anrMonitor.start(0.seconds, AnrMode.All)
        val events = app.awaitEvents(3).map { it["event"].asString }
        // The three events may arrive in any order, so they are sorted into the expected order
        // before the comparison.
        assertEquals(listOf("sk_warning", "anr", "anr_exit"), events.sortedBy { listOf("sk_warning", "anr", "anr_exit").indexOf(it) })
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun gameBackgroundModeKillsOnlyInTheBackground() {
        // With the game in the foreground, GameBackground mode reports the stall but leaves the
        // process alive.
        app.lifecycle.foreground.value = true
        app.anrMonitor.start(1.seconds, AnrMode.GameBackground)
        app.awaitEvents(1)
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
    }
}
