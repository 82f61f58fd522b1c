package pellevan.saykit.core

/**
 * Whether the game was launched from a push notification ([fromNotification]) and the payload it
 * carried ([payload]): read from the first activity's intent by [ActivityIntentHandler], which the
 * activity tracker runs when it starts.
 */
class NotificationLaunchImpl(val services: AppContext) {
    var fromNotification = false
    var payload: String? = null
}
