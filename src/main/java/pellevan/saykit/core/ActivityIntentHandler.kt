package pellevan.saykit.core

class ActivityIntentHandler(private val owner: ActivityProvider) {
    suspend operator fun invoke() {
        // Suspends until the flow yields an activity.
        val activity = ActivityAwaiter.await(owner.activityFlow)
        val tag = owner.appComponent.tag()

        val extras = activity.intent.extras
        // Either key sets the flag; "extra" may still be null.
        if (extras != null && (extras.containsKey("google.message_id") || extras.containsKey("adm_message_priority"))) {
            tag.flag = true
            tag.extra = extras.getString("extra")
        }
    }
}
