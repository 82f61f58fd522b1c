package pellevan.saykit.feature.purchase.data.db.model

import pellevan.saykit.core.ProductType

/** A purchase whose confirmation failed (table t1), kept to be retried: its token and product type. */
data class DbFailedConfirmation(val purchaseToken: String, val productType: ProductType?)
