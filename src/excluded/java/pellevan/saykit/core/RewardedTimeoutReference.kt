/*
 * When invoked, logs a debug line and sends an sk_rewarded_ad_freeze analytics event whose value
 * is the seconds between the delegate's current duration and the manager's lastTimeout. The
 * event's extra and context come from the manager's freezeLogger event, mapped by two local
 * extension functions, and both are null when freezeLogger is null.
 */
package pellevan.saykit.core

// Reports how long a rewarded ad has been stuck, together with its last event
private class RewardedTimeoutReference(
    private val receiver: AdFreezeManager
) : Function0<Unit> {

    @OptIn(kotlin.time.ExperimentalTime::class)
    override fun invoke() {
        (receiver.delegate.logger() as Logger).debug("[AdFreezeTracker][onRewardedTimeout]")
        // Each side is truncated to whole seconds before subtracting, e.g. current 130.9s and
        // lastTimeout 100.2s give 130 − 100 = 30.
        val duration = receiver.delegate.currentDuration.value.inWholeSeconds - receiver.lastTimeout.inWholeSeconds
        fun AdFreezeEvent.name(): String {
            // This when has no else, so it compiles only while it covers every AdFreezeEvent type,
            // and a new event type must be mapped here; LoadFailedEvent and RetryEvent share the
            // code error.
            val code = when (this) {
                is DisplayFailedEvent -> "failed"
                is DisplayedEvent -> "imp"
                is HiddenEvent -> "close"
                is LoadFailedEvent -> "error"
                is LoadedEvent -> "loaded"
                is AdRevenuePaidEvent -> "revenue"
                is RewardedEvent -> "received"
                is RetryEvent -> "error"
                is ClickedEvent -> "click"
                is ReloadedEvent -> "reloaded"
                is ReloadFailedEvent -> "reload_failed"
            }
            return "rewarded_$code"
        }
        // Failure events report their error text; all others report their ad as JSON, read from
        // data.ad, ad or event.ad depending on the type.
        fun AdFreezeEvent.reason(): String = when (this) {
            is DisplayFailedEvent -> errorToString(error.error)
            is DisplayedEvent -> data.ad.toJson().toString()
            is HiddenEvent -> data.ad.toJson().toString()
            is LoadFailedEvent -> errorToString(error.error)
            is LoadedEvent -> data.ad.toJson().toString()
            is AdRevenuePaidEvent -> ad.toJson().toString()
            is RewardedEvent -> data.ad.toJson().toString()
            is RetryEvent -> errorToString(error.error)
            is ClickedEvent -> ad.toJson().toString()
            is ReloadedEvent -> event.ad.toJson().toString()
            is ReloadFailedEvent -> errorToString(error.error)
        }
        receiver.delegate.analytics().logEvent(
            name = "sk_rewarded_ad_freeze",
            value = duration.toInt(),
            extra = receiver.freezeLogger?.name(),
            context = receiver.freezeLogger?.reason()
        )
    }

}
