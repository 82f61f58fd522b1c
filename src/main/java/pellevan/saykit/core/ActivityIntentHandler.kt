/*
 * Suspends until an activity arrives from the owner's activity flow, then checks its launch
 * intent.
 */
package pellevan.saykit.core

class ActivityIntentHandler(private val owner: ActivityProvider) {
    suspend operator fun invoke() {
        val activity = ActivityAwaiter.await(owner.activityFlow)
        val launch = owner.appComponent.notificationLaunch()

        val extras = activity.intent.extras
        // When extras are null or neither key is present, the notification launch object is left
        // unchanged.
        if (extras != null && (extras.containsKey("google.message_id") || extras.containsKey("adm_message_priority"))) {
            launch.fromNotification = true
            launch.payload = extras.getString("extra")
        }
    }
}
