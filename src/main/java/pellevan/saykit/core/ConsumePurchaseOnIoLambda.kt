package pellevan.saykit.core

import com.android.billingclient.api.BillingClient
import kotlinx.coroutines.withContext

internal class ConsumePurchaseOnIoLambda(
    private val owner: GoogleBillingApi,
    private val purchaseToken: String
) : suspend (BillingClient) -> Any? {
    /**
     * The consume runs on the IO dispatcher; the result may be null.
     */
    override suspend fun invoke(client: BillingClient) =
        withContext(owner.dependencies.dispatchers.ioDispatcher, ConsumePurchaseLambda(client, purchaseToken))
}
