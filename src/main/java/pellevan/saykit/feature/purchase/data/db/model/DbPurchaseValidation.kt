package pellevan.saykit.feature.purchase.data.db.model

import kotlin.time.Duration
import pellevan.saykit.core.ValidationState

/** The backend's validation of a purchase (table t2), cached by purchase token with the time it came. */
data class DbPurchaseValidation(
    val purchaseToken: String,
    val state: ValidationState?,
    val valid: Boolean?,
    @get:JvmName("getTimestamp") val timestamp: Duration,
)
