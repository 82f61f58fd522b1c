package pellevan.saykit.core

import com.android.billingclient.api.BillingClient

import kotlinx.coroutines.CoroutineScope

class ConsumePurchaseLambda(private val client: BillingClient, private val purchaseToken: String) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        // The scope is unused; the result is whatever consumePurchase returns for this purchase token.
        return consumePurchase(client, purchaseToken)
    }
}
