/*
 * Checks the Play Store for an immediate update, offers it in a message dialog, and on acceptance
 * starts Play's update flow in the current activity. Play's task callbacks are bridged into
 * coroutines by a private await, and exceptions anywhere in the check are logged rather than
 * rethrown to the caller.
 */
package pellevan.saykit.core

import com.google.android.gms.tasks.Task
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import kotlinx.coroutines.suspendCancellableCoroutine
import pellevan.saykit.R
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** Asks the Play Store whether the game has an update and, if so, offers it in a message dialog. */
class AppUpdateManagerImpl(val services: AppContext, private val manager: AppUpdateManager) {

    suspend fun checkForUpdate() {
        try {
            val info = manager.appUpdateInfo.await()
            services.logger().log("AppUpdateManager", "checkForUpdate", "availability=${info.updateAvailability()}")
            // Returns unless an update is available and the immediate type is allowed, so an
            // update allowed only as flexible is never offered.
            if (info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE ||
                !info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) return
            val result = MessageDialogAction(
                services.dialogPresenter(),
                R.string.sk_update_title,
                R.string.sk_update_message,
                R.string.sk_update_button,
                R.string.sk_update_later,
            ).showMessageWithResult()
            if (result == DialogResult.Positive) {
                // Suspends until an activity is available, since the update flow needs one to
                // launch from.
                val activity = ActivityAwaiter.await(services.activityFetcher().activityFlow)
                manager.startUpdateFlow(info, activity, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE))
            }
        } catch (e: Exception) {
            services.logger().log("AppUpdateManager", "checkForUpdate", throwable = e)
        }
    }

    /**
     * Resumes with the task's result, or throws its failure into the suspended caller.
     */
    private suspend fun <T> Task<T>.await(): T = suspendCancellableCoroutine { cont ->
        addOnSuccessListener { cont.resume(it) }
        addOnFailureListener { cont.resumeWithException(it) }
    }
}
