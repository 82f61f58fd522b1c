/*
 * Checks how an activity launch intent is read to decide whether the app was opened from a
 * notification and with what payload.
 */
package pellevan.saykit.core

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationLaunchTest {
    private val app = testContainer()

    /**
     * Starts an activity with the intent and runs the main looper so the launch is recorded before
     * it is read.
     */
    private fun launch(intent: Intent): NotificationLaunchImpl {
        Robolectric.buildActivity(Activity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return app.notificationLaunch()
    }

    @Test
    fun pushLaunchIsSeenWithItsPayload() {
        // A google.message_id extra marks a push launch, and the "extra" value becomes the
        // payload.
        val launch = launch(Intent().putExtra("google.message_id", "1").putExtra("extra", "p"))
        assertTrue(launch.fromNotification)
        assertEquals("p", launch.payload)
    }

    @Test
    fun plainLaunchIsNotFromANotification() {
        assertFalse(launch(Intent().putExtra("extra", "p")).fromNotification)
    }
}
