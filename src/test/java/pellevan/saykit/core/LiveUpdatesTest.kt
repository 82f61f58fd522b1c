/*
 * Covers the live-updates timer and the reply config under Robolectric. The timer's ticks flow
 * emits at once when started and then after each interval. The manager stops the timer on a zero
 * timeout and restarts it on a later non-zero one. Missing config keys keep their defaults.
 */
package pellevan.saykit.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.nanoseconds
import kotlin.time.Duration.Companion.seconds

@RunWith(RobolectricTestRunner::class)
class LiveUpdatesTest {
    private val app = AppContext(RuntimeEnvironment.getApplication())

    @Test
    fun theTimerTicksAtOnceAndThenAfterEachInterval() = runBlocking {
        val timer = app.timer
        val started = System.nanoTime()
        val ticks = async(Dispatchers.Default) { timer.ticks.take(3).toList() }
        // The collector must be subscribed before the timer starts, so the immediate first tick is
        // not emitted with no one listening.
        while (timer.ticks.subscriptionCount.value == 0) yield()
        timer.startTimer(200.milliseconds)
        withTimeout(5.seconds) { assertEquals(3, ticks.await().size) }
        // Three ticks with a 200 ms interval come at 0, 200 and 400 ms, so at least 400 ms have
        // passed.
        assertTrue((System.nanoTime() - started).nanoseconds >= 400.milliseconds)
    }

    @Test
    fun aTimerStoppedByAZeroTimeoutStartsAgainWithItsFormerInterval() = runBlocking {
        val manager = app.liveUpdatesManager
        val timer = app.timer
        // Waits until the container has set its 15-second interval before the timeout events are
        // sent.
        withTimeout(5.seconds) { while (timer.interval != 15.seconds) yield() }
        manager.onEvent(TimeoutEvent(Duration.ZERO))
        val tick = async(Dispatchers.Default) { timer.ticks.first() }
        while (timer.ticks.subscriptionCount.value == 0) yield()
        // Restarting ticks at once, so the first tick arrives well inside 2 seconds even though
        // the interval is 15 seconds.
        manager.onEvent(TimeoutEvent(15.seconds))
        withTimeout(2.seconds) { tick.await() }
    }

    @Test
    fun aReplyWithoutTheConfigKeysKeepsItsDefaultsAndReadsTheTimerInSeconds() {
        // With an empty config object, enabled stays true and the timer stays at 15 seconds.
        val empty = JsonUtils.gson.fromJson("""{"config":{}}""", RemoteSettings::class.java).config!!
        assertTrue(empty.enabled.value)
        assertEquals(15.seconds, empty.timer.value)
        val set = JsonUtils.gson.fromJson("""{"config":{"enabled":false,"timer":30}}""", RemoteSettings::class.java).config!!
        assertEquals(false to 30.seconds, set.enabled.value to set.timer.value)
    }
}
