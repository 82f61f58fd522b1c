/*
 * Carries a purchase's price, currency, product and transaction identifiers, and its store json,
 * signature and receipt for validation; every field is nullable and defaults to null.
 */
package pellevan.saykit.core

import com.google.gson.annotations.SerializedName

data class BillingValidationRequest(
    @SerializedName("price") val price: Float? = null,
    @SerializedName("currency") val currency: String? = null,
    @SerializedName("product_id") val productId: String? = null,
    @SerializedName("store_product_id") val storeProductId: String? = null,
    @SerializedName("transaction_id") val transactionId: String? = null,
    @SerializedName("json") val json: String? = null,
    @SerializedName("signature") val signature: String? = null,
    @SerializedName("receipt") val receipt: String? = null
)
