/*
 * Declares suspending access to stored product infos: a bulk insert, a single insert, and a lookup
 * by a list of ids.
 */
package pellevan.saykit.feature.purchase.data.db.dao

import pellevan.saykit.feature.purchase.data.db.model.DbProductInfo

/** The stored product infos (table t3). */
interface BillingProductInfoDao {
    suspend fun insert(list: List<DbProductInfo>)
    suspend fun insert(info: DbProductInfo)
    suspend fun query(ids: List<String>): List<DbProductInfo>
}
