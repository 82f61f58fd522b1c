/*
 * Shows the billing progress dialog while holding the holder's mutex. If a dialog already exists
 * it does nothing, otherwise it creates one on the main dispatcher and records it with the time it
 * was shown.
 */
package pellevan.saykit.core

import android.app.Dialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class ProgressDialogShower(val holder: DialogHolder) {

    suspend operator fun invoke(scope: CoroutineScope) {
        holder.mutex.withLock {
            holder.dependencies.logger().logMessage(TAG, "show", "Showing dialog")
            if (holder.dialog != null) {
                holder.dependencies.logger().logMessage(TAG, "show", "Dialog is already shown")
                return
            }
            // A creation failure is logged, not thrown, so dialog stays null while shownAt is
            // still set, and a later call tries again.
            val result = runCatching<Dialog> {
                withContext(holder.dependencies.dispatchers().main) {
                    CreateDialogLambda(holder)(this)
                }
            }
            result.exceptionOrNull()?.let {
                holder.dependencies.logger().logError(TAG, "show", throwable = it)
            }
            holder.dialog = result.getOrNull()
            holder.shownAt = holder.dependencies.currentDuration.value
        }
    }

    private companion object {
        const val TAG = "BillingProgressDialog"
    }
}
