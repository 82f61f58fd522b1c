package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope

/**
 * Lambda that retrieves the most recent purchase request for a given product.
 *
 * This is a suspendable function that queries the purchase request DAO
 * to get the last purchase request.
 *
 * @property appComponent Platform component for database access
 * @property productId Product ID to retrieve the last purchase request for
 */
internal class LastPurchaseRequestLambda(
    private val appComponent: AppComponent,
    private val productId: String,
) : suspend (CoroutineScope) -> PurchaseRequestData? {

    override suspend fun invoke(scope: CoroutineScope): PurchaseRequestData? {
        // The query always passes Google as the store, whatever the productId.
        val store = Store.Google // Default store
        // Logging comes first, so the lookup is recorded even if the query throws.
        appComponent.component.logger.log("BillingStorage", "getLastPurchaseRequest", "productId=$productId store=$store")
        val database = appComponent.component.purchaseRequestDao
        return database.queryLast(productId, store)
    }
}
