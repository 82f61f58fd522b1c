package pellevan.saykit.stubs

import android.app.Activity
import com.android.billingclient.api.*

/**
 * Stand-in for the Play Store billing service (test and example class path only): it connects at
 * once and owns nothing, so every purchase query answers "not purchased" and every billing flow
 * ends cancelled, until a test calls [own] or [buyNext]. It knows the products a test [offer]s.
 * Members the SDK does not call throw.
 */
class FakeBillingClient(private val listener: PurchasesUpdatedListener? = null) : BillingClient() {
    private val owned = mutableListOf<Purchase>()
    private val products = mutableListOf<ProductDetails>()
    private var next: Purchase? = null
    private val ok = result(BillingResponseCode.OK)

    /** The purchase tokens consumed, in order. */
    val consumed = mutableListOf<String>()

    /** Makes the purchase described by [json] owned; only a test calls this. */
    fun own(json: String) {
        owned += Purchase(json, "")
    }

    /** The next billing flow ends with the purchase [json] (then owned); only a test calls this. */
    fun buyNext(json: String) {
        next = Purchase(json, "signature")
    }

    /** Makes Play know a product ([json] in ProductDetails' form). */
    fun offer(json: String) {
        products += ProductDetails::class.java.getDeclaredConstructor(String::class.java)
            .apply { isAccessible = true }.newInstance(json)
    }

    override fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(ok)
    override fun isReady() = true
    override fun getConnectionState() = ConnectionState.CONNECTED
    override fun endConnection() {}
    override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) =
        listener.onQueryPurchasesResponse(ok, owned.toList())

    override fun queryProductDetailsAsync(p: QueryProductDetailsParams, l: ProductDetailsResponseListener) =
        l.onProductDetailsResponse(ok, products.toList())

    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val purchase = next.also { next = null }
        if (purchase == null) {
            listener!!.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null)
        } else {
            owned += purchase
            listener!!.onPurchasesUpdated(ok, mutableListOf(purchase))
        }
        return ok
    }

    override fun consumeAsync(p: ConsumeParams, l: ConsumeResponseListener) {
        val purchase = owned.firstOrNull { it.purchaseToken == p.purchaseToken }
            ?: return l.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED), p.purchaseToken)
        owned -= purchase
        consumed += p.purchaseToken
        l.onConsumeResponse(ok, p.purchaseToken)
    }

    override fun isFeatureSupported(feature: String): BillingResult = unused()
    override fun showAlternativeBillingOnlyInformationDialog(
        a: Activity, l: AlternativeBillingOnlyInformationDialogListener
    ): BillingResult = unused()
    override fun showExternalOfferInformationDialog(a: Activity, l: ExternalOfferInformationDialogListener): BillingResult =
        unused()
    override fun showInAppMessages(a: Activity, p: InAppMessageParams, l: InAppMessageResponseListener): BillingResult =
        unused()
    override fun acknowledgePurchase(p: AcknowledgePurchaseParams, l: AcknowledgePurchaseResponseListener) = unused()
    override fun createAlternativeBillingOnlyReportingDetailsAsync(l: AlternativeBillingOnlyReportingDetailsListener) =
        unused()
    override fun createExternalOfferReportingDetailsAsync(l: ExternalOfferReportingDetailsListener) = unused()
    override fun getBillingConfigAsync(p: GetBillingConfigParams, l: BillingConfigResponseListener) = unused()
    override fun isAlternativeBillingOnlyAvailableAsync(l: AlternativeBillingOnlyAvailabilityListener) = unused()
    override fun isExternalOfferAvailableAsync(l: ExternalOfferAvailabilityListener) = unused()
    override fun queryPurchaseHistoryAsync(p: QueryPurchaseHistoryParams, l: PurchaseHistoryResponseListener) = unused()
    override fun queryPurchaseHistoryAsync(type: String, l: PurchaseHistoryResponseListener) = unused()
    override fun queryPurchasesAsync(type: String, l: PurchasesResponseListener) = unused()
    override fun querySkuDetailsAsync(p: SkuDetailsParams, l: SkuDetailsResponseListener) = unused()

    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    private fun unused(): Nothing = throw UnsupportedOperationException("not used by the SDK")
}
