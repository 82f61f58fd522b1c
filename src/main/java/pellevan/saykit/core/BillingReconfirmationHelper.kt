/*
 * Schedules reconfirmation runs on the context's coroutine scope. Its logger and scope come
 * through delegation to the given AppContext, and reconfirmJob holds the most recently launched
 * run.
 */
package pellevan.saykit.core

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class BillingReconfirmationHelper(
    context: AppContext
) : ReconfirmationListener,
    ReconfirmationDependencies by context {

    val events = MutableSharedFlow<Unit>()
    var counter = 0
    var reconfirmJob: Job? = null

    val minDelay = 1.toDuration(DurationUnit.SECONDS)
    val maxDelay = 30.toDuration(DurationUnit.SECONDS)

    fun schedule(delay: Duration) {
        logger().logMessage(TAG, "schedule", "delay = $delay")
        // Cancelling first keeps only one scheduled run alive, so calling schedule again restarts
        // the wait with the new delay.
        reconfirmJob?.cancel()
        reconfirmJob = coroutineScope().launch {
            ScheduledReconfirmationLambda(delay, this@BillingReconfirmationHelper)(this)
        }
    }

    private companion object {
        const val TAG = "BillingReconfirmationHelper"
    }
}
