/*
 * Merges a batch of purchases into the stored SayPay purchases and returns the stored ones that
 * are NotConfirmed. A purchase whose transaction id is already stored is re-inserted from the
 * stored copy with a shifted status; a new one is inserted as given. The two DAO updates then run
 * with the batch's ids, even when the batch is empty.
 */
package pellevan.saykit.core

import pellevan.saykit.feature.purchase.data.db.model.DbSayPayPurchase

class PurchaseStatusSync(
    private val purchases: ArrayList<DbSayPayPurchase>,
    private val repository: SayPayStorage,
) : suspend () -> List<DbSayPayPurchase> {
    override suspend fun invoke(): List<DbSayPayPurchase> {
        val transactionIds = purchases.map { it.transactionId }
        if (purchases.isNotEmpty()) {
            val oldPurchases = repository.database.sayPayPurchaseDao().queryAllWithTransactionIds(transactionIds)
            repository.database.sayPayPurchaseDao().insert(
                purchases.map { newPurchase ->
                    oldPurchases.firstOrNull { it.transactionId == newPurchase.transactionId }
                        ?.let { oldPurchase ->
                            val newStatus = when (oldPurchase.status) {
                                ConfirmationStatus.NotConfirmed -> ConfirmationStatus.ConfirmationFailed
                                ConfirmationStatus.Confirmed -> ConfirmationStatus.NotConfirmed
                                ConfirmationStatus.ConfirmationFailed -> ConfirmationStatus.ConfirmationFailed
                            }
                            oldPurchase.copy(status = newStatus)
                        } ?: newPurchase
                }
            )
        }
        repository.database.sayPayPurchaseDao().setConfirmedIfFailedAndNotIn(transactionIds)
        repository.database.sayPayPurchaseDao().setConfirmationFailedIfConfirmedAndIn(transactionIds)
        return repository.database.sayPayPurchaseDao().queryAll(listOf(ConfirmationStatus.NotConfirmed))
    }
}
