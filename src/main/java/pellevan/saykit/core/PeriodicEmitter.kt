/*
 * Emits a tick on the timer's ticks flow and then waits the interval, repeating while
 * checkIsActive lets it continue. The first tick goes out immediately.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import pellevan.shared.util.checkIsActive
import kotlin.time.Duration

internal class PeriodicEmitter(
    private val liveUpdatesTimer: LiveUpdatesTimer,
    private val interval: Duration
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        checkIsActive()
        while (true) {
            liveUpdatesTimer.ticks.emit(Unit)
            delay(interval)
            checkIsActive()
        }
    }
}
