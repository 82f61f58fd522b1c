/*
 * Loads in-play ads until the held list reaches the configured count, retrying failed loads with a
 * growing delay and merging each successful batch in sorted order. Errors other than cancellation
 * are logged and end the loop, and the started flag is cleared on every exit.
 */
package pellevan.saykit.core

import kotlin.math.min
import kotlin.math.pow
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

internal suspend fun AdInPlayController.loadIfNeeded() {
    try {
        var loadTimes = 0

        while (items.value.size < settings.config.ads_settings.inplay_ads_count) {
            when (val result = inPlayAdLoader.load()) {
                is InPlayAdLoadResult.LoadFailed -> {
                    // Exponential backoff, capped at 10 seconds
                    val delaySeconds = min(10.0, 2.0.pow(loadTimes.toDouble())).toInt().seconds
                    // Consecutive failures wait 1, 2, 4 and 8 seconds, then 10 seconds from the
                    // fifth failure on.
                    loadTimes++
                    delay(delaySeconds)
                }
                is InPlayAdLoadResult.LoadSucceeded -> {
                    // A success resets the backoff, so the next failure waits 1 second again.
                    loadTimes = 0
                    items.value = (items.value + result.ads).sortedWith(AdSortComparator())
                }
            }
        }
    } catch (e: CancellationException) {
        // A cancellation of the caller goes on to it.
        throw e
    } catch (e: Throwable) {
        host.logger.error("[AdInPlayController][loadIfNeeded] Error while loading error=${e.message}")
    } finally {
        started.set(false)
    }
}
