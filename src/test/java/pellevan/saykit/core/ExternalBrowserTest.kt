/*
 * Checks that SayKit.openUrl, using the container from testContainer, returns true and starts an
 * ACTION_VIEW intent for the URL with FLAG_ACTIVITY_NEW_TASK. The intent is read back from
 * Robolectric's record of activities started on the application.
 */
package pellevan.saykit.core

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pellevan.saykit.SayKit

@RunWith(RobolectricTestRunner::class)
class ExternalBrowserTest {
    @Test
    fun urlOpensInAnotherTask() {
        testContainer()
        assertTrue(SayKit.openUrl("https://h.example/p"))
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://h.example/p", intent.dataString)
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
