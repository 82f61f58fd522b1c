/*
 * Loops for as long as the job runs: it waits for an activity from the fetcher, shows a
 * non-cancelable loader dialog on it, then waits until the fetcher's flow emits null.
 */
package pellevan.saykit.core

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import androidx.core.view.WindowCompat
import kotlinx.coroutines.flow.first
import pellevan.saykit.R
import pellevan.shared.util.checkIsActive

internal class LoaderDialogJob(
    private val host: LoaderDialogHost,
) {
    suspend fun run() {
        // Shows the loader on every activity that comes up, dismissing it when that activity is gone
        while (true) {
            val activity = ActivityAwaiter.await(host.services.activityFetcher.flow)
            checkIsActive()
            val dialog = showLoader(activity)
            try {
                // Suspends until the activity is gone; the finally block also runs on
                // cancellation, so the dialog is not left showing.
                host.services.activityFetcher.flow.first { it == null }
            } finally {
                // Failures from dismissing the dialog are swallowed so the loop can go on.
                runCatching { dialog.dismiss() }
            }
        }
    }

    internal fun showLoader(activity: Activity): Dialog {
        val layout = LayoutInflater.from(activity).inflate(R.layout.sk_loader, null)
        val dialog = Dialog(activity, R.style.sk_loader).apply {
            setCancelable(false)
            setContentView(layout)
        }
        val window = dialog.window!!
        window.configureWindow()
        // Lets the dialog window draw behind the system bars instead of being inset by them.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        dialog.show()
        return dialog
    }
}
