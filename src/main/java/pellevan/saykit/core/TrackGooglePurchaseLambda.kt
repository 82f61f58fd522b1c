/*
 * Builds a JSON payload for a Google Play purchase and tracks it as an "iap_android" analytics
 * event. The log line omits the raw purchase json and signature, but the event payload carries
 * both.
 */
package pellevan.saykit.core

import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope

// Tracks a Google Play purchase as an analytics event
internal class TrackGooglePurchaseLambda(
    private val tracker: BillingTracker,
    val productId: String,
    val price: Float,
    val currency: String,
    val offer: String?,
    val placement: String?,
    val json: String,
    val signature: String,
    val extra: String?,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        tracker.dependencies.logger.logMethod(
            "BillingTracker",
            "trackGooglePurchase",
            "productId=$productId, price=$price, currency=$currency, offer=$offer, placement=$placement"
        )
        // productId is written under both product_id and store_product_id. offer, placement and
        // extra are added only when non-null, and toString serializes the object as the event
        // data.
        val purchaseData = JsonObject().run {
            addProperty("currency", currency)
            addProperty("json", json)
            addProperty("price", price)
            addProperty("product_id", productId)
            addProperty("signature", signature)
            addProperty("store_product_id", productId)
            offer?.let { addProperty("gs_offer", it) }
            placement?.let { addProperty("placement", it) }
            extra?.let { addProperty("extra", it) }
            toString()
        }

        tracker.dependencies.analytics.track(
            "iap_android",
            data = purchaseData
        )
    }
}
