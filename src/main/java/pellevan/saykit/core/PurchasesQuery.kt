/*
 * Queries the billing client for the user's current purchases of one product type and suspends
 * until the result arrives.
 */
package pellevan.saykit.core

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync

internal class PurchasesQuery(
    private val billingClient: BillingClient,
    private val productType: PurchaseType,
) {
    suspend fun query(): PurchasesResult {
        val params = QueryPurchasesParams.newBuilder().apply {
            setProductType(
                when (productType) {
                    PurchaseType.InApp -> BillingClient.ProductType.INAPP
                    PurchaseType.Subscription -> BillingClient.ProductType.SUBS
                }
            )
        }.build()

        // This is the billing library's Kotlin extension, which suspends instead of taking a
        // listener callback.
        return billingClient.queryPurchasesAsync(params)
    }
}
