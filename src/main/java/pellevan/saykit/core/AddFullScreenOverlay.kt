/*
 * Adds a full-screen overlay view to the activity's decor view only once, returning early if a
 * tagged overlay already exists. Any other failure is logged and not thrown.
 */
package pellevan.saykit.core

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import java.util.concurrent.CancellationException

internal suspend fun addFullScreenOverlay(
    controller: FullScreenOverlayController,
    activity: Activity,
){
    try {
        // If the decor view is not a ViewGroup, the cast fails and the error is logged below.
        val decorView = activity.window.decorView as ViewGroup

        // Check if overlay already exists (view with tag "AdFullScreenOverlay")
        if (decorView.findViewWithTag<View>("AdFullScreenOverlay") != null) {
            return
        }

        // Add overlay to decorView
        decorView.addView(controller.createOverlayView(activity))
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable){
        controller.dependencies.logger.error("[AdFullScreenOverlayController] Error showing overlay: ${t.message}")
    }
}
