package pellevan.saykit.feature.purchase.data.db.model

import pellevan.saykit.core.ConfirmationStatus

/** A SayPay (web shop) purchase (table t4): its transaction id, confirmation status and the time it was stored (ms). */
data class DbSayPayPurchase(val transactionId: String, val status: ConfirmationStatus, val time: Long)
