/*
 * Declares suspending access to SayPay purchases: reads by transaction ids or by confirmation
 * statuses, a bulk insert, and two bulk status updates, each keyed by a list of transaction ids.
 */
package pellevan.saykit.feature.purchase.data.db.dao

import pellevan.saykit.core.ConfirmationStatus
import pellevan.saykit.feature.purchase.data.db.model.DbSayPayPurchase

/** The SayPay purchases (table t4). */
interface SayPayPurchaseDao {
    suspend fun queryAllWithTransactionIds(transactionIds: List<String>): List<DbSayPayPurchase>
    suspend fun insert(list: List<DbSayPayPurchase>)
    suspend fun setConfirmedIfFailedAndNotIn(transactionIds: List<String>)
    suspend fun setConfirmationFailedIfConfirmedAndIn(transactionIds: List<String>)
    suspend fun queryAll(statuses: List<ConfirmationStatus>): List<DbSayPayPurchase>
}
