/*
 * Declares suspending storage of a purchase validation and its lookup by purchase token, with a
 * nullable result.
 */
package pellevan.saykit.feature.purchase.data.db.dao

import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseValidation

/** The cached purchase validations (table t2). */
interface PurchaseValidationDao {
    suspend fun insert(validation: DbPurchaseValidation)
    suspend fun get(purchaseToken: String): DbPurchaseValidation?
}
