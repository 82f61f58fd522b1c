/*
 * Declares suspending access to failed confirmations: a bulk insert, removal of all rows or of one
 * by purchase token, and a full read.
 */
package pellevan.saykit.feature.purchase.data.db.dao

import pellevan.saykit.feature.purchase.data.db.model.DbFailedConfirmation

/** The failed purchase confirmations (table t1). */
interface FailedConfirmationDao {
    suspend fun insert(list: List<DbFailedConfirmation>)
    suspend fun deleteAll()
    suspend fun delete(purchaseToken: String)
    suspend fun getAll(): List<DbFailedConfirmation>
}
