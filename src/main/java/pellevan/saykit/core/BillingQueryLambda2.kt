package pellevan.saykit.core

import com.android.billingclient.api.BillingClient
import kotlinx.coroutines.withContext

internal class BillingQueryLambda2(
    private val owner: GoogleBillingApi,
    private val productId: String
) : suspend (BillingClient) -> Any? {
    /**
     * The query runs on the IO dispatcher; the result may be null.
     */
    override suspend fun invoke(client: BillingClient) =
        withContext(owner.dependencies.dispatchers.ioDispatcher, BillingQueryLambda(client, productId))
}
