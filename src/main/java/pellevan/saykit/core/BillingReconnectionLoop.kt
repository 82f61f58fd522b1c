/*
 * Reconnects billing with growing pauses. Each round logs and waits, calls owner.connect on the
 * lazily provided context, then suspends until billingState leaves ConnectingEvent. It stops on
 * ConnectedEvent and retries on any other state.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlin.math.pow
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class BillingReconnectionLoop(
    val owner: GoogleBillingApi,
) {
    /**
     * Delays run 4, 8, 16, 32, 64, 128, then 256 s for every later try. The loop ends on
     * ConnectedEvent or when the scope is cancelled.
     */
    suspend fun CoroutineScope.run() {
        val maxAttempt = 8
        var attempt = 1

        while (isActive) {
            // attempt rises before the first wait, so the exponent starts at 2 (4 s) and stays at
            // 8 (256 s) once reached.
            if (attempt < maxAttempt) {
                attempt++
            }

            val delay = 2.0.pow(attempt).toInt().toDuration(DurationUnit.SECONDS)

            MethodLogger.log(owner.dependencies.logger, "GoogleBillingApi", "startReconnectionLoop", "delay=$delay")

            delay(delay)

            withContext(
                owner.dependencies.contextProvider.lazyContext.value,
            ) { owner.connect() }

            if (owner.billingState.first { it !is ConnectingEvent } is ConnectedEvent) {
                break
            }
        }
    }
}
