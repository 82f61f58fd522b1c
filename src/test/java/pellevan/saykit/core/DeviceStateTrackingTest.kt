/*
 * Robolectric tests that drive the power and volume monitors through shadowed system services and
 * broadcasts, then read the analytics events they record through awaitEvents. After each broadcast
 * the main looper is idled so queued receivers run before any event is checked.
 */
package pellevan.saykit.core

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.os.PowerManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceStateTrackingTest {
    private val app = testAppContext()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun thermalAndSaveModeChangesAreTracked() {
        val powerManager = app.context.getSystemService(Context.POWER_SERVICE) as PowerManager
        app.powerMonitor().start()
        shadowOf(powerManager).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE)
        shadowOf(powerManager).setIsPowerSaveMode(true)
        app.context.sendBroadcast(Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED))
        idle()
        val events = app.awaitEvents(2).associateBy { it["event"].asString }
        // The thermal event carries the status name in extra and the platform's numeric status in
        // param1; THERMAL_STATUS_SEVERE is 3.
        assertEquals(listOf("severe", "3"), listOf("extra", "param1").map { events.getValue("sk_thermal_state")[it].asString })
        assertEquals("save_mode_enabled", events.getValue("sk_save_mode")["extra"].asString)
        assertEquals("severe", app.powerMonitor().thermalState)
    }

    @Test
    fun volumeIsTrackedOnlyWhenMutedOrUnmuted() {
        val audio = app.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        app.volumeTracking().start()
        // Consumes the report that start() makes for the initial volume of 0.
        app.awaitEvents(1)
        for (level in listOf(3, 5, 0)) {
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0)
            app.context.sendBroadcast(Intent(VolumeState.VOLUME_CHANGED_ACTION))
            idle()
            Thread.sleep(100)
        }
        val volumes = app.awaitEvents(3).map { it["param1"].asInt to it["param2"].asInt }
        // The three pairs are the start's report at level 0, the unmute at 3, and the mute back to
        // 0. The change from 3 to 5 adds no event, because neither level is muted.
        assertEquals(listOf(0 to 0, 1 to 3, 0 to 0), volumes)
    }
}
