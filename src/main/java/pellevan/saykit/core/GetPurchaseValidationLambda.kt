package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope

// Loads the stored purchase validation for a purchase token
internal class GetPurchaseValidationLambda(
    val storage: BillingStorage,
    val purchaseToken: String,
) {

    /**
     * `purchaseToken` is the DAO key. `storage` only supplies the
     * dependencies.
     */
    suspend operator fun invoke(scope: CoroutineScope): Any? {
        storage.dependencies.logger.logMethod("BillingStorage", "getPurchaseValidation", message = "purchaseToken=$purchaseToken")
        return storage.dependencies.purchaseValidationDao.get(purchaseToken)
    }
}
