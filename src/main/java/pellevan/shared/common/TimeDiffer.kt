package pellevan.shared.common

import pellevan.shared.platform.CurrentDuration
import kotlin.time.Duration

/** The time passed since an earlier reading of [CurrentDuration]. */
class TimeDiffer(private val currentDuration: CurrentDuration) {
    @JvmName("getDiff_wmV0flA")
    fun getDiff(since: Duration): Duration = currentDuration.value - since
}
