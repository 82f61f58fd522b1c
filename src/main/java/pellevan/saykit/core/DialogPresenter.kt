package pellevan.saykit.core

import android.app.Activity
import android.app.Dialog
import android.view.Window
import androidx.appcompat.app.AlertDialog
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.sync.Mutex
import pellevan.saykit.R
import kotlin.time.Duration

/** Shows the SDK's dialogs on the current activity, in the SDK's dialog theme. */
class DialogPresenter(val components: AppContext) {
    val theme: Int = R.style.sk_dialog

    /**
     * The persistent one-button dialog: shown on each activity that comes up until its button is
     * pressed, which emits [DismissEvent]. Collecting stops it.
     */
    fun show(title: String, message: String, button: String): Flow<DismissEvent> =
        callbackFlow { DialogCoroutine(this@DialogPresenter, this, title, message, button)() }

    fun createDialog(
        scope: ProducerScope<DismissEvent>,
        activity: Activity,
        title: String,
        message: String,
        button: String,
    ): Dialog = AlertDialog.Builder(activity, theme)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(button) { _, _ -> scope.trySend(DismissEvent) }
        .create()

    object DismissEvent
}

enum class DialogResult { Positive, Negative, Neutral, Canceled }

/** Lays a dialog's window out over the whole screen, with the system bars hidden. */
object WindowSetup {
    fun setUp(window: Window) {
        WindowInsetsControllerCompat(window, window.decorView).hide(WindowInsetsCompat.Type.systemBars())
    }
}

fun Window.configureWindow() = WindowSetup.setUp(this)

/** What the loader dialog needs: the activity tracker of the container. */
interface LoaderDialogHost {
    val services: AppContext
}

/** The one progress dialog of the billing flows and when it was shown. */
class DialogHolder(val dependencies: AppContext) : LoaderDialogHost {
    override val services: AppContext get() = dependencies
    val mutex = Mutex()
    var dialog: Dialog? = null
    var shownAt: Duration? = null
}

/** Creates the progress dialog, the loader, on the current activity. */
class CreateDialogLambda(private val holder: DialogHolder) : suspend (CoroutineScope) -> Dialog {
    override suspend fun invoke(scope: CoroutineScope): Dialog =
        LoaderDialogJob(holder).showLoader(ActivityAwaiter.await(holder.services.activityFetcher.flow))
}
