/*
 * Consumes a Play Billing purchase by its token through the suspending billing call and returns
 * only the BillingResult, dropping the purchase token in the result.
 */
package pellevan.saykit.core

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.consumePurchase

suspend fun consumePurchase(billingClient: BillingClient, purchaseToken: String): BillingResult {
    val consumeParams = ConsumeParams.newBuilder()
        .setPurchaseToken(purchaseToken)
        .build()

    return billingClient.consumePurchase(consumeParams).billingResult
}
