/*
 * Pairs a Play Billing result with its purchase list, which may be null.
 */
package pellevan.saykit.core

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

internal data class PurchaseUpdate(
    val billingResult: BillingResult,
    val purchases: List<Purchase>? = null
)
