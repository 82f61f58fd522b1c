/*
 * Runs one Play Billing purchase. It records the product id and a fresh CompletableDeferred on the
 * owner, then launches the billing flow on the main dispatcher with the tracked activity. When the
 * launch returns OK, it waits for the owner's deferred. Any other launch result is returned
 * directly. The owner's fields are reset when the call ends, including on exception or
 * cancellation.
 */
package pellevan.saykit.core

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withContext

internal class PurchaseLambda(
    private val owner: GoogleBillingApi,
    private val details: ProductDetails,
    private val offerToken: String,
    private val isOfferPersonalized: Boolean,
    private val accountId: String
) {
    suspend operator fun invoke(client: BillingClient): PurchaseUpdate {
        try {
            owner.purchasingProductId = details.productId
            owner.purchaseResult = CompletableDeferred()

            val activity = awaitActivity(owner.dependencies.activityTracker.activityState)
            val result = withContext(owner.dependencies.dispatchers.main.value) {
                client.launchBillingFlow(
                    activity,
                    createBillingFlowParams(details, offerToken, isOfferPersonalized, accountId)
                )
            }

            return if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                // If the owner's deferred is null by now, an ERROR result with a debug message is
                // returned instead of waiting.
                owner.purchaseResult?.await()
                    ?: PurchaseUpdate(
                        BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                            .setDebugMessage("job is null")
                            .build()
                    )
            } else {
                PurchaseUpdate(result)
            }
        } finally {
            owner.purchasingProductId = null
            owner.purchaseResult = null
        }
    }
}
