/*
 * Pairs a recovery attempt with the billing response it produced.
 */
package pellevan.saykit.core

internal data class BillingPurchaseRecoveryResult(
    val attempt: RecoveryAttempt,
    val response: BillingResponse,
)
