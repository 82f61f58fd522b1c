/*
 * Asks the billing client for its billing config and suspends until BillingConfigCallback resumes
 * with the result pair.
 */
package pellevan.saykit.core

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.GetBillingConfigParams
import kotlinx.coroutines.suspendCancellableCoroutine

class FetchCountryCodeLambda(private val client: BillingClient) {
    /**
     * Returns the config's country code, or null when the callback supplied no config.
     */
    suspend operator fun invoke(): String? {
        return suspendCancellableCoroutine<Pair<BillingResult, BillingConfig?>> { cont ->
            client.getBillingConfigAsync(
                GetBillingConfigParams.newBuilder().build(), BillingConfigCallback(cont))
        }.second?.getCountryCode()
    }
}
