/*
 * Queries purchases concurrently in the given scope, adding in-app purchases only when they are
 * enabled, and merges the results. When in-apps are disabled, the in-app part is passed as null.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class PurchaseCheckLambda(
    val manager: BillingImpl
) {
    suspend operator fun invoke(scope: CoroutineScope): PurchasesResult {
        val result = scope.async { PurchasesQueryLambda(manager)(this) }
        val inAppsResult = if (manager.inAppsEnabled) scope.async { InAppPurchasesQueryLambda(manager)(this) } else null
        return mergePurchasesResults(
            result.await(),
            inAppsResult?.await(),
        )
    }
}
