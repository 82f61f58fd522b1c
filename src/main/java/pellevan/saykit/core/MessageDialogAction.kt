/*
 * Shows a message dialog in the current activity and suspends the caller until the user answers
 * it. Each call builds its own CompletableDeferred, and the button, cancel and dismiss callbacks
 * all try to complete it; only the first completion counts. The dialog is dismissed in a finally
 * block once the wait ends, whether it ended normally or by cancellation. Caller cancellation is
 * rethrown, and every other failure turns into Canceled.
 */
package pellevan.saykit.core

import android.content.DialogInterface
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.view.WindowCompat
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CompletableDeferred
import pellevan.saykit.R

/**
 * The string resource ids are fixed when the object is built; a null negativeRes leaves out the
 * negative button.
 */
class MessageDialogAction(
    private val presenter: DialogPresenter,

    @StringRes private val titleRes: Int,
    @StringRes private val messageRes: Int,
    @StringRes private val positiveRes: Int,
    @StringRes private val negativeRes: Int?,
) {

    /**
     * Suspends until the user presses a button, cancels or dismisses the dialog. Any failure along
     * the way is logged and reported as Canceled; a cancelled caller takes the dialog down and
     * stays cancelled.
     */
    suspend fun showMessageWithResult(): DialogResult {
        return try {
            // This is the only channel through which the result reaches the awaiting caller.
            val dialogResult = CompletableDeferred<DialogResult>()

            val listener = DialogInterface.OnClickListener { dialogInterface, which ->
                onClick(dialogResult, dialogInterface, which)
            }

            // This dialog never offers a neutral button
            val neutralRes: Int? = null

            val activity = ActivityAwaiter.awaitActivity(presenter.components.getActivityFetcher().currentActivity)

            // setCancelable(true) lets the back key cancel the dialog, which routes to onCancel
            // and completes with Canceled.
            val dialogBuilder = AlertDialog.Builder(activity, presenter.theme)
                .setCancelable(true)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setOnCancelListener { dialogInterface ->
                    onCancel(dialogResult, dialogInterface)
                }
                .setOnDismissListener { dialogInterface ->
                    onDismiss(dialogResult, dialogInterface)
                }
                .setPositiveButton(positiveRes, listener).apply {
                    if (negativeRes != null) {
                        setNegativeButton(negativeRes, listener)
                    }
                    if (neutralRes != null) {
                        setNeutralButton(neutralRes, listener)
                    }
                }

            val dialog = dialogBuilder.create().apply {
                window?.let { WindowSetup.setUp(it) }
                // Passing false lets the dialog window lay out behind the system bars.
                window?.let { WindowCompat.setDecorFitsSystemWindows(it, false) }
                show()
            }

            // This runs after show() because AlertDialog creates its buttons only when shown. A
            // failure here is ignored, so the dialog stays usable with the default colour.
            if (negativeRes != null) {
                try {
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.run {
                        setTextColor(activity.getColor(R.color.sk_gray_button))
                    }
                } catch (_: Throwable) {
                }
            }

            try {
                dialogResult.await()
            } finally {
                dialog.dismiss()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            presenter.components.getLogger().log("DialogPresenter", "showMessageWithResult", throwable = e)
            DialogResult.Canceled
        }
    }

    companion object {
        /**
         * Only the first complete() on dialogResult sets the result. Cancel or dismiss callbacks that
         * arrive after a button press return false and change nothing.
         */
        private fun onClick(
            dialogResult: CompletableDeferred<DialogResult>,
            dialogInterface: DialogInterface?,
            which: Int,
        ) {
            // Any which value outside the three button constants maps to Canceled.
            val result = when (which) {
                DialogInterface.BUTTON_POSITIVE -> DialogResult.Positive
                DialogInterface.BUTTON_NEGATIVE -> DialogResult.Negative
                DialogInterface.BUTTON_NEUTRAL -> DialogResult.Neutral
                else -> DialogResult.Canceled
            }
            // Any failure while dismissing is ignored, so the result is still completed below.
            if (dialogInterface != null) {
                try {
                    dialogInterface.dismiss()
                } catch (_: Throwable) {
                }
            }
            dialogResult.complete(result)
        }

        /**
         * Completes with Canceled; this has no effect if a button already set the result.
         */
        private fun onCancel(dialogResult: CompletableDeferred<DialogResult>, dialogInterface: DialogInterface?) {
            dialogResult.complete(DialogResult.Canceled)
        }

        /**
         * Any dismissal that happens before a completion yields Canceled, so the await ends once
         * the dialog goes away.
         */
        private fun onDismiss(dialogResult: CompletableDeferred<DialogResult>, dialogInterface: DialogInterface?) {
            dialogResult.complete(DialogResult.Canceled)
        }
    }
}
