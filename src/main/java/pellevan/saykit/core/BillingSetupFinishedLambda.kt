/*
 * Handles the billing client's setup result inside a coroutine: any non-OK code emits ErrorEvent
 * and stops, while OK emits ConnectedEvent and then cancels and clears the owner's connectionJob.
 */
package pellevan.saykit.core

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.CoroutineScope

internal class BillingSetupFinishedLambda(
    private val result: BillingResult,
    private val owner: GoogleBillingApi
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val code = result.responseCode
        val message = result.debugMessage
        DebugLog.log(owner.dependencies.logger, "GoogleBillingApi", "onBillingSetupFinished", "code=$code, message=$message")
        if (code != BillingClient.BillingResponseCode.OK) {
            owner.billingState.emit(ErrorEvent(result))
            return
        }

        owner.billingState.emit(ConnectedEvent)
        // Reached only on OK, so after a failed setup connectionJob is left as it was.
        owner.connectionJob?.cancel()
        owner.connectionJob = null
    }

}
