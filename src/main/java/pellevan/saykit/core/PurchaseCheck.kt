package pellevan.saykit.core

import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CoroutineScope

typealias PurchasesResult = com.android.billingclient.api.PurchasesResult

/** The answer of a purchase check; `PurchaseResultSuccess` carries whether something is owned. */
abstract class PurchaseCheckResult

/** The kind of product a purchase query asks Play Billing about. */
enum class PurchaseType { InApp, Subscription }

/** Owned subscriptions. */
class PurchasesQueryLambda(private val manager: BillingImpl) {
    suspend operator fun invoke(scope: CoroutineScope): PurchasesResult =
        PurchasesQuery(manager.billingApi.client.value, PurchaseType.Subscription).query()
}

/** Owned in-app products. */
class InAppPurchasesQueryLambda(private val manager: BillingImpl) {
    suspend operator fun invoke(scope: CoroutineScope): PurchasesResult =
        PurchasesQuery(manager.billingApi.client.value, PurchaseType.InApp).query()
}

/** One result: the first query's result code and the purchases of both. */
fun mergePurchasesResults(result: PurchasesResult, other: PurchasesResult?): PurchasesResult =
    PurchasesResult(result.billingResult, result.purchasesList + other?.purchasesList.orEmpty())

/** Whether any of the purchases is paid for (a pending one is not). */
val PurchasesResult.isPurchased: Boolean
    get() = purchasesList.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }
