/*
 * Robolectric tests for dialog presentation. They cover message dialogs whose coroutine returns
 * the pressed button, a persistent dialog shown again on each resumed activity, loader and
 * progress dialogs kept in the dialog holder, and the in-app update offer. Each test resumes a
 * real Activity, so the activity tracker started in appContext has a foreground activity to attach
 * dialogs to. Coroutines run on Dispatchers.Main, which only advances when idle() drains the main
 * looper. The After hook cancels the scope and tears down every built activity, so no dialog or
 * coroutine carries over into the next test.
 */
package pellevan.saykit.core

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pellevan.saykit.R

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The tracker is started at construction, before any test builds an activity, so it sees every
     * resume and pause.
     */
    private val appContext = AppContext(app).apply { activityTracker().start() }
    /**
     * Under Robolectric the main dispatcher posts to the main looper, so launched work only runs
     * when idle() is called.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * Kept so that stop() can pause, stop and destroy each activity after the test.
     */
    private val activities = mutableListOf<org.robolectric.android.controller.ActivityController<Activity>>()

    @After
    fun stop() {
        scope.cancel()
        activities.forEach { it.pause().stop().destroy() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * setup() creates, starts and resumes the activity; it is recorded for teardown.
     */
    private fun resumed() = Robolectric.buildActivity(Activity::class.java).setup().also { activities.add(it) }
    /**
     * Returns null when no dialog has been shown, which noUpdateShowsNoPopup relies on.
     */
    private fun latest() = ShadowDialog.getLatestDialog()

    /**
     * Runs as async so that, after a click and idle(), getCompleted can read the DialogResult
     * without suspending.
     */
    private fun message(negative: Int?) = scope.async {
        MessageDialogAction(appContext.dialogPresenter(), R.string.sk_update_title, R.string.sk_update_message,
            R.string.sk_update_button, negative).showMessageWithResult()
    }

    @Test
    fun messageDialogReturnsTheButtonPressed() {
        resumed()
        val result = message(R.string.sk_update_later)
        idle()
        val dialog = latest() as AlertDialog
        // The negative button takes the gray button colour rather than the theme default.
        assertEquals(app.getColor(R.color.sk_gray_button), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).currentTextColor)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(DialogResult.Positive, result.getCompleted())
    }

    @Test
    fun cancelledMessageDialogIsCanceled() {
        resumed()
        val result = message(null)
        idle()
        // Cancelling the dialog instead of pressing a button maps to DialogResult.Canceled.
        latest().cancel()
        idle()
        assertEquals(DialogResult.Canceled, result.getCompleted())
    }

    @Test
    fun aMessageDialogWhoseCallerIsCancelledGoesAway() {
        resumed()
        val result = message(null)
        idle()
        // Cancelling the awaiting coroutine must also take the dialog off screen.
        result.cancel()
        idle()
        assertFalse(latest().isShowing)
    }

    @Test
    fun persistentDialogComesBackOnEachActivityUntilItsButtonIsPressed() {
        val first = resumed()
        // show returns a flow, and first() completes only when the dismiss event arrives.
        val dismissed = scope.async { appContext.dialogPresenter().show("T", "M", "OK").first() }
        idle()
        val dialog = latest()
        assertTrue(dialog.isShowing)
        // Pausing the activity hides the dialog; the next resumed activity gets a new dialog
        // instance.
        first.pause()
        idle()
        assertFalse(dialog.isShowing)
        resumed()
        idle()
        val again = latest() as AlertDialog
        assertNotSame(dialog, again)
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertSame(DialogPresenter.DismissEvent, dismissed.getCompleted())
        assertFalse(again.isShowing)
    }

    @Test
    fun loaderShowsWhileTheActivityIsThere() {
        val activity = resumed()
        // LoaderDialogJob places its dialog through the shared holder.
        scope.launch { LoaderDialogJob(appContext.dialogHolder()).run() }
        idle()
        val loader = latest()
        assertTrue(loader.isShowing)
        activity.pause()
        idle()
        assertFalse(loader.isShowing)
    }

    @Test
    fun progressDialogIsCreatedOnce() {
        resumed()
        val holder = appContext.dialogHolder()
        // The shower is invoked with the launching scope. A second invocation reuses
        // holder.dialog, so the same instance remains the latest one shown.
        scope.launch { ProgressDialogShower(holder)(this) }
        idle()
        val dialog = holder.dialog!!
        scope.launch { ProgressDialogShower(holder)(this) }
        idle()
        assertSame(dialog, holder.dialog)
        assertSame(dialog, latest())
    }

    @Test
    fun availableUpdateIsOfferedAndStarted() {
        resumed()
        // The fake store reports an immediate update to version code 2.
        val store = FakeAppUpdateManager(app).apply { setUpdateAvailable(2, AppUpdateType.IMMEDIATE) }
        scope.launch { AppUpdateManagerImpl(appContext, store).checkForUpdate() }
        idle()
        (latest() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Pressing the offer's positive button starts the immediate update flow in the fake store.
        assertTrue(store.isImmediateFlowVisible)
    }

    @Test
    fun noUpdateShowsNoPopup() {
        resumed()
        val store = FakeAppUpdateManager(app).apply { setUpdateNotAvailable() }
        scope.launch { AppUpdateManagerImpl(appContext, store).checkForUpdate() }
        idle()
        // With no update available, no dialog is shown at all.
        assertNull(latest())
    }
}
