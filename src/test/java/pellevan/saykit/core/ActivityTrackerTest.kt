/*
 * Robolectric tests of the app context's activity tracker. A waiter receives the activity once it
 * resumes, the events read true while an activity is resumed and false after it pauses, and
 * pausing an older activity leaves the newest one current.
 */
package pellevan.saykit.core

import android.app.Activity
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ActivityTrackerTest {
    /**
     * Started at construction, so the tracker sees every activity that each test launches.
     */
    private val tracker = AppContext(RuntimeEnvironment.getApplication()).activityTracker().apply { start() }

    @Test
    fun followsTheResumedActivityAndTellsWhetherOneIsThere() = runBlocking {
        val waiting = async { ActivityAwaiter.awaitActivity(tracker.currentActivity) }
        // Lets the waiter begin waiting before any activity exists.
        yield()
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        assertSame(controller.get(), waiting.await())
        assertTrue(tracker.events.first())
        controller.pause()
        assertNull(tracker.activityFlow.value)
        assertFalse(tracker.events.first())
    }

    @Test
    fun anotherActivityPausingKeepsTheCurrentOne() {
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        first.pause()
        assertSame(second.get(), tracker.activity.value)
    }
}
