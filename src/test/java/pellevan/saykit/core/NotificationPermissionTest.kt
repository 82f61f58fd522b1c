/*
 * Checks the notification permission request with a shadowed Firebase Messaging. A granted request
 * hands Firebase's token to the game's callback and logs it. A request that wants a rationale
 * counts as denied: the callback gets an empty token and a denied event is logged.
 */
package pellevan.saykit.core

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import androidx.activity.ComponentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pellevan.saykit.SayKit
import pellevan.saykit.stubs.ShadowFirebaseMessaging
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFirebaseMessaging::class])
class NotificationPermissionTest {
    /**
     * Firebase is initialized so the shadowed messaging call can return a token.
     */
    private val app = testContainer().also { initFirebase(it.context) }
    private val tokens = LinkedBlockingQueue<String>()
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    init {
        // Tokens handed to the game are queued so each test can wait up to 5 seconds for one.
        SayKit.setNotificationTokenCallback { tokens.add(it) }
        // The token a former test brought stays in the SDK's object.
        NotificationManager::class.java.getDeclaredField("token").apply { isAccessible = true }.set(NotificationManager, null)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Reads the single stored token event as param1, the token and the status text.
     */
    private fun tokenEvent() = app.events("notification_token").single().let {
        listOf(it["param1"].asString, it["extra"].asString, it["extra2"].asString)
    }

    @Test
    fun grantedPermissionBringsFirebasesTokenToTheGame() {
        ShadowFirebaseMessaging.token = "tok"
        SayKit.requestNotificationPermission()
        idle()
        // The request goes through the activity created above, so its shadow holds the requested
        // permissions and request code.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // Answers the request as granted for the same request code, which lets the token flow go
        // on.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertEquals("tok", tokens.poll(5, TimeUnit.SECONDS))
        // A granted request logs param1 "0" with the token and "Authorized".
        assertEquals(listOf("0", "tok", "Authorized"), tokenEvent())
    }

    @Test
    fun aPermissionThatWantsARationaleCountsAsDenied() {
        // With a rationale wanted, no grant is simulated; the callback gets "" and the event pairs
        // "1" with "Denied".
        shadowOf(app.context.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true)
        SayKit.requestNotificationPermission()
        idle()
        assertEquals("", tokens.poll(5, TimeUnit.SECONDS))
        assertEquals(listOf("1", "", "Denied"), tokenEvent())
    }
}
