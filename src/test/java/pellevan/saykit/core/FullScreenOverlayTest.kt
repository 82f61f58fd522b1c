/*
 * Checks that showOverlay adds a single overlay view to the activity's decor view, even when it is
 * called twice, and that the overlay is clickable and tinted.
 */
package pellevan.saykit.core

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FullScreenOverlayTest {
    @Test
    fun overlayCoversTheActivityOnce() {
        val controller = testContainer().overlayController()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val decor = activity.window.decorView as ViewGroup
        controller.showOverlay(activity, 2, 3)
        // A second call with different arguments must not add a second overlay.
        controller.showOverlay(activity, 3, 3)
        // The overlay is added through the main looper, so it is idled before the decor view is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle()
        val overlays = (0 until decor.childCount).map { decor.getChildAt(it) }.filter { it.tag == "AdFullScreenOverlay" }
        val overlay: View = overlays.single()
        // A clickable view consumes touches, so they do not reach the views underneath.
        assertTrue(overlay.isClickable)
        // 0xE6 is alpha 230 of 255, so the overlay is about 90% opaque black.
        assertEquals(0xE6000000.toInt(), (overlay.background as ColorDrawable).color)
    }
}
