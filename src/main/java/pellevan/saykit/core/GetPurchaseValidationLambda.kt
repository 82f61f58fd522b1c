package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope

// Loads the stored purchase validation for a purchase token
internal class GetPurchaseValidationLambda(
    val label: BillingStorage,
    val storage: String,
) {

    /**
     * `storage` holds the purchase token used as the DAO key. `label` only supplies the
     * dependencies.
     */
    suspend operator fun invoke(scope: CoroutineScope): Any? {
        label.dependencies.logger.logMethod("BillingStorage", "getPurchaseValidation", message = "purchaseToken=$storage")
        return label.dependencies.purchaseValidationDao.get(storage)
    }
}
