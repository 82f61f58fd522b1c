package pellevan.saykit

import android.content.Context
import kotlinx.coroutines.launch
import pellevan.saykit.core.AppContext
import pellevan.saykit.core.NotificationManager
import pellevan.saykit.core.NotificationPermissionRequest
import pellevan.saykit.core.NotificationTypeConverters
import pellevan.saykit.feature.notification.model.Notification
import pellevan.saykit.core.OpenSupportPageLambda
import pellevan.saykit.core.ServiceLocator
import pellevan.saykit.core.SupportComponents

/** The SDK's facade: the calls a game makes. */
object SayKit {
    private var appContext: AppContext? = null

    /** Creates the SDK's object graph from the application context; later calls do nothing. */
    @JvmStatic
    @Synchronized
    fun initialize(context: Context) {
        if (appContext != null) return
        appContext = AppContext(context).also { ServiceLocator.appContext = it }
    }

    // Notifications and UI (notif_ui)

    /** Sets where deep links for the game go; links that came before are delivered now. */
    @JvmStatic
    fun setDeepLinkReceivedCallback(callback: SayKitDeepLinkReceivedCallback?) {
        val handler = ServiceLocator.appContext.deepLinkHandler()
        handler.callback = callback
        handler.removePendingLinks()
    }

    /** Opens a URL outside the app; false when nothing could open it. */
    @JvmStatic
    fun openUrl(url: String): Boolean = ServiceLocator.appContext.externalBrowser().openUrl(url)

    /**
     * Adds (or replaces) a local notification. [triggerType] is "calendar" (with [trigger] the date
     * fields as JSON: year, month, day, hour, minute, second, weekday) or "interval" (with
     * {"timeInterval": seconds}); a [recurring] one fires again at each match or interval.
     */
    @JvmStatic
    fun addLocalNotification(
        id: String, title: String, message: String?, deeplink: String?, icon: String?,
        recurring: Boolean, triggerType: String, trigger: String,
    ) {
        val services = ServiceLocator.appContext
        val type = NotificationTypeConverters().toScheduleType(triggerType)
        services.scope.launch {
            services.localNotifications().add(Notification(id, title, message, deeplink, icon, recurring, type, trigger, 0, null, null))
        }
    }

    @JvmStatic
    fun removeLocalNotification(id: String) {
        val services = ServiceLocator.appContext
        services.scope.launch { services.localNotifications().remove(id) }
    }

    @JvmStatic
    fun removeAllLocalNotifications() {
        val services = ServiceLocator.appContext
        services.scope.launch { services.localNotifications().removeAll(this) }
    }

    /** Asks for the notification permission (API 33+), then for the push token. */
    @JvmStatic
    fun requestNotificationPermission() {
        val services = ServiceLocator.appContext
        services.scope.launch(services.dispatchers().main) { NotificationPermissionRequest().run() }
    }

    /** Where the push token (empty when there is none) goes. */
    @JvmStatic
    fun setNotificationTokenCallback(callback: SayKitNotificationTokenReceivedCallback?) {
        NotificationManager.tokenCallback = callback
    }

    /** The player gave the own consent: it is stored with its time. */
    @JvmStatic
    fun grantConsent() = ServiceLocator.appContext.consentStorage().grant()

    /** Opens the support page for a request once an activity of the game is there. */
    @JvmStatic
    fun openSupportPage(requestId: String, extra: String?) {
        val services = ServiceLocator.appContext
        services.scope.launch(services.dispatchers().main) { OpenSupportPageLambda(SupportComponents(services), requestId, extra)() }
    }
}
