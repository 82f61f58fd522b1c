/*
 * Lays a full-screen view over an activity. Both suspend show methods wait for an activity from
 * the provider and then, on the main dispatcher, add a new overlay to that activity's content
 * view. showOverlay instead launches addFullScreenOverlay on the main dispatcher for an activity
 * it is given, and logs an error if the launch throws. createOverlayView builds the view that
 * covers everything.
 */
package pellevan.saykit.core

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class FullScreenOverlayController(appContext: AppContext) : OverlayController, OverlayHost by appContext {

    suspend fun showWhenActivityReady() {
        val activity = getActivityProvider().activityFlow.awaitActivity()

        withContext(dispatchers.mainDispatcher.value) {
            // The non-null assertion throws NullPointerException if the activity has no content
            // view.
            activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(createOverlayView(activity))
        }
    }

    suspend fun showOnMainThread() {
        val activity = getActivityProvider().activityFlow.awaitActivity()

        withContext(dispatchers.mainDispatcher.value) {
            activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(createOverlayView(activity))
        }
    }

    /**
     * Covers the activity (the ad's) with the overlay while the next ad of a chain comes; the
     * position in the chain is not shown.
     */
    fun showOverlay(activity: Activity, position: Int, adCount: Int) {
        try {
            scope.launch(dispatchers.mainDispatcher) {
                addFullScreenOverlay(this@FullScreenOverlayController, activity)
            }
        } catch (e: Throwable) {
            logger.logError("[AdFullScreenOverlayController] Error showing overlay: ${e.message}")
        }
    }

    internal fun createOverlayView(context: Context): View {
        return View(context).apply {
            setBackgroundColor(Color.parseColor("#E6000000"))
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Being clickable and filling its parent, the overlay takes touches so they do not
            // reach the views beneath; the tag marks it.
            isClickable = true
            tag = "AdFullScreenOverlay"
        }
    }
}
