package pellevan.shared.platform

import pellevan.saykit.core.Clock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/** The wall clock as a Duration since the epoch: stored as timestamps and sent as `ts`. */
class CurrentDuration : Clock {
    @get:JvmName("getValue_UwyO8pc")
    val value: Duration
        get() = System.currentTimeMillis().milliseconds
}
