/*
 * Obtains the push notification token, first asking for POST_NOTIFICATIONS on Android 13 and
 * later, and reports each outcome as a notification_token event. requestPermission either
 * registers onToken and onTokenError with the token provider or, when permission is refused,
 * tracks a denial directly. Each result path ends in callNotificationTokenReceivedCallback, which
 * launches NotificationTokenLambda on the locator scope with the stored token or an empty string.
 */
package pellevan.saykit.core

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContracts
import java.util.UUID
import kotlinx.coroutines.launch
import pellevan.saykit.SayKitNotificationTokenReceivedCallback

public object NotificationManager {

    private val logger get() = ServiceLocator.logSink
    private val eventLogger get() = ServiceLocator.eventLogger.value

    public var tokenCallback: SayKitNotificationTokenReceivedCallback? = null

    /**
     * Set only by onToken, including to null. The error and denial paths leave the previous value
     * in place.
     */
    private var token: String? = null

    fun onToken(token: String?) {
        this.token = token
        val message = "[NotificationManager] token=$token"
        // The event codes are 0 for authorized, 1 for denied or a null token, and 2 for a token
        // error.
        if (token == null) {
            logger.warn(message)
            eventLogger.track("notification_token", code = 1, text = "", details = "Denied")
        } else {
            logger.log(message)
            eventLogger.track("notification_token", code = 0, text = token, details = "Authorized")
        }
        callNotificationTokenReceivedCallback()
    }

    fun onTokenError(throwable: Throwable) {
        logger.log("[NotificationManager]", throwable)
        eventLogger.track("notification_token", code = 2, text = "", details = "Denied")
        callNotificationTokenReceivedCallback()
    }

    private fun callNotificationTokenReceivedCallback() {
        // A null token reaches the lambda as an empty string.
        val tokenString = token.orEmpty()
        val message = "[NotificationManager][callNotificationTokenReceivedCallback] token=${tokenString}"
        logger.log(message)
        ServiceLocator.scope.launch(block = NotificationTokenLambda(tokenString, message))
    }

    fun onPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            registerTokenCallback()
        } else {
            eventLogger.track("notification_token", code = 1, text = "", details = "Denied")
            callNotificationTokenReceivedCallback()
        }
    }

    private fun registerTokenCallback() {
        ServiceLocator.notificationTokenProvider.register(::onToken, ::onTokenError)
    }

    suspend fun requestPermission() {
        // Below Android 13 there is no runtime permission for notifications, so the token is
        // requested straight away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            registerTokenCallback()
            return
        }

        val hasPermission = ServiceLocator.context.checkSelfPermission(
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
        if (hasPermission) {
            registerTokenCallback()
            return
        }

        // Suspends until an activity is available, because both the rationale check and the
        // launcher need one.
        val activity = ActivityAwaiter.awaitActivity(ServiceLocator.activityFetcher.activity)
        val shouldShowRationale = activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
        // When the system says a rationale should be shown, no dialog appears and the case counts
        // as a denial.
        if (shouldShowRationale) {
            eventLogger.track("notification_token", code = 1, text = "", details = "Denied")
            callNotificationTokenReceivedCallback()
            return
        }

        // The one-off registration is dropped once its result has come.
        lateinit var launcher: ActivityResultLauncher<String>
        // A fresh random key lets each request register its own launcher, and lateinit lets the
        // callback unregister the launcher it belongs to. The activity must be an
        // ActivityResultRegistryOwner, or the cast throws.
        launcher = (activity as ActivityResultRegistryOwner).activityResultRegistry.register(UUID.randomUUID().toString(), ActivityResultContracts.RequestPermission()) {
            launcher.unregister()
            onPermissionResult(it)
        }
        launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    init {
        // Makes sure the service locator is initialized before this object is used
        ServiceLocator
    }
}
