/*
 * Drives the process lifecycle and session start under Robolectric and checks the events each one
 * stores. Moving the lifecycle to start and then stop logs a minimized event, with play time
 * counted only while in the foreground. A fresh container starting its session reports the saved
 * previous session as an exit and saves its own id.
 */
package pellevan.saykit.core

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LifecycleTrackerTest {
    private val app = testAppContext()

    /**
     * Sends one process lifecycle event and runs the main looper, so observers registered there
     * react before the next assertion.
     */
    private fun lifecycle(event: Lifecycle.Event) {
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(event)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun goingToTheBackgroundAndBackIsTrackedAndPlayTimeCountsInTheForeground() {
        // The process lifecycle is one per JVM; earlier tests' activities may have left it started.
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.CREATED
        app.appLifecycle().register()
        // The register call posts work to the main looper, which has to run before any lifecycle
        // event arrives.
        shadowOf(Looper.getMainLooper()).idle()
        lifecycle(Lifecycle.Event.ON_START)
        assertEquals(0, app.awaitEvents(1)[0]["param1"].asInt)
        // Staying foregrounded just over a second makes ptime at least 1 when the stop event is
        // logged.
        Thread.sleep(1100)
        lifecycle(Lifecycle.Event.ON_STOP)
        val minimized = app.awaitEvents(2)[1]
        assertEquals(listOf("sk_app_minimized", "1"), listOf(minimized["event"].asString, minimized["param1"].asString))
        assertTrue(minimized["ptime"].asInt >= 1)
        // A second wait while in the background leaves totalSeconds equal to the logged ptime,
        // which shows background time is not added.
        Thread.sleep(1100)
        assertEquals(minimized["ptime"].asLong, app.playtimeProvider.totalSeconds)
    }

    @Test
    fun appExitIsSentForThePreviousSession() {
        // These saved values describe the session before a restart and should come back unchanged
        // in the exit event.
        app.lastDataStorage.apply { saveLastSession("s0"); saveLastAppSession("a0"); saveLastTime("2020-01-01 00:00:00") }
        val next = AppContext(app.context).also { ServiceLocator.appContext = it }
        next.sessionTracker().start()
        val exit = next.awaitEvents(1)[0]
        assertEquals(listOf("sk_app_exit", "s0", "a0", "2020-01-01 00:00:00", "9"), listOf("event", "session", "app_session", "time", "sequence").map { exit[it].asString })
        // A new container reading the same storage sees the running session's id as the last
        // session.
        assertEquals(next.sessionIdHolder.sessionId, AppContext(app.context).lastDataStorage.lastSession)
    }
}
