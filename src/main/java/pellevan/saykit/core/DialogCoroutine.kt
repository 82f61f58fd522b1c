/*
 * Keeps a dialog on screen across activity changes. The loop waits for a non-null activity, shows
 * a dialog built by the presenter, then waits for the activity to become null. It then dismisses
 * the dialog and starts over, with no exit of its own.
 */
package pellevan.saykit.core

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import pellevan.shared.util.checkIsActive

internal class DialogCoroutine(
    private val presenter: DialogPresenter,
    private val scope: ProducerScope<DialogPresenter.DismissEvent>,
    private val title: String,
    private val message: String,
    private val buttonLabel: String,
) {
    suspend operator fun invoke() {
        while (true) {
            val currentActivity = presenter.components.activityFetcher.activityFlow.filterNotNull().first()
            checkIsActive()
            val dialog = presenter.createDialog(scope, currentActivity, title, message, buttonLabel)
            dialog.show()
            // The finally dismisses the dialog even when the wait is cancelled, so a shown dialog
            // does not outlive the coroutine.
            try {
                presenter.components.activityFetcher.activityFlow.first { it == null }
            } finally {
                // errors while dismissing are ignored
                runCatching { dialog.dismiss() }
            }
        }
    }
}
