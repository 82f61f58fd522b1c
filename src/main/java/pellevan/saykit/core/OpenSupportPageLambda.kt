/*
 * Opens the support page screen from the current activity. It passes the request id, and the extra
 * string when it is not null, as intent extras.
 */
package pellevan.saykit.core

import android.content.Intent

import pellevan.saykit.feature.support_page.SupportPageActivity

class OpenSupportPageLambda(
    private val components: SupportComponents,
    private val requestId: String,
    private val extra: String?,
) {
    suspend operator fun invoke() {
        // Suspends until an activity is available, because the intent and startActivity both need
        // one.
        val activity = components.app.activityFetcher().activityFlow.awaitActivity()
        components.app.unusedBase()
        val intent = Intent(activity, SupportPageActivity::class.java)
        intent.putExtra("ARG_REQUEST_ID", requestId)
        if (extra != null) {
            intent.putExtra("ARG_EXTRA", extra)
        }
        activity.startActivity(intent)
    }
}
