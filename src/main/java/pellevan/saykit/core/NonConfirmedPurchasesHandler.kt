/*
 * Starts purchase confirmation on the billing manager unless a confirmation is already running.
 */
package pellevan.saykit.core

class NonConfirmedPurchasesHandler(
    val manager: BillingImpl
) {
    suspend operator fun invoke() {
        if (!manager.isConfirming) manager.confirmPurchases()
    }
}
