/*
 * Wraps a country-code fetch for a BillingClient so it runs on the owner's IO dispatcher and
 * returns its result, which may be null.
 */
package pellevan.saykit.core

import com.android.billingclient.api.BillingClient
import kotlinx.coroutines.withContext

internal class BillingWorkLambda(private val owner: GoogleBillingApi) {
    /**
     * Runs the country-code fetch on the IO dispatcher.
     */
    suspend operator fun invoke(client: BillingClient): String? =
        withContext(owner.dependencies.dispatchers.io) {
            FetchCountryCodeLambda(client)()
        }
}
