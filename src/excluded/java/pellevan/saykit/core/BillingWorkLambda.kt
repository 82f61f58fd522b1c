package pellevan.saykit.core

import com.android.billingclient.api.BillingClient
import kotlinx.coroutines.withContext

internal class BillingWorkLambda(private val owner: PurchaseState) {
    /**
     * Runs the country-code fetch on whichever dispatcher dispatcherFlow currently holds.
     */
    suspend operator fun invoke(client: BillingClient?): Any =
        withContext((owner.provider.dispatchers() as CoroutineDispatcherProvider).dispatcherFlow.value) {
            FetchCountryCodeLambda(client)()
        }
}
