package pellevan.saykit.core

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync

internal class PurchasesQuery(
    private val billingClient: BillingClient,
    private val productType: ProductType,
) {
    suspend fun query(): PurchasesResult {
        val params = QueryPurchasesParams.newBuilder().apply {
            setProductType(
                when (productType) {
                    ProductType.CONSUMABLE_PRODUCT -> BillingClient.ProductType.INAPP
                    ProductType.SUBSCRIPTION -> BillingClient.ProductType.SUBS
                }
            )
        }.build()

        return billingClient.queryPurchasesAsync(params)
    }
}
