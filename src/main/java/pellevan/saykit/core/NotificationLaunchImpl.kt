package pellevan.saykit.core

/**
 * Whether the game was launched from a push notification ([flag]) and the payload it carried
 * ([extra]): read from the first activity's intent by [ActivityIntentHandler], which the
 * activity tracker runs when it starts.
 */
class NotificationLaunchImpl(val services: AppContext) {
    var flag = false
    var extra: String? = null

    val fromNotification: Boolean get() = flag
    val payload: String? get() = extra
}
