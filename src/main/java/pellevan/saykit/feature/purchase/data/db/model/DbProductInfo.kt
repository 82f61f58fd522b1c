package pellevan.saykit.feature.purchase.data.db.model

import pellevan.saykit.core.ProductType

/** A stored product info (table t3): the product id and its type. */
data class DbProductInfo(val id: String, val type: ProductType)
