package pellevan.saykit.stubs

import android.app.Activity
import com.android.billingclient.api.*

/**
 * Stand-in for the Play Store billing service (test and example class path only): it connects at
 * once and owns nothing, so every purchase query answers "not purchased" until a test calls [own].
 * Members the SDK does not call throw.
 */
class FakeBillingClient : BillingClient() {
    private val owned = mutableListOf<Purchase>()
    private val ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()

    /** Makes the purchase described by [json] owned; only a test calls this. */
    fun own(json: String) {
        owned += Purchase(json, "")
    }

    override fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(ok)
    override fun isReady() = true
    override fun getConnectionState() = ConnectionState.CONNECTED
    override fun endConnection() {}
    override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) =
        listener.onQueryPurchasesResponse(ok, owned.toList())

    override fun isFeatureSupported(feature: String): BillingResult = unused()
    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult = unused()
    override fun showAlternativeBillingOnlyInformationDialog(
        a: Activity, l: AlternativeBillingOnlyInformationDialogListener
    ): BillingResult = unused()
    override fun showExternalOfferInformationDialog(a: Activity, l: ExternalOfferInformationDialogListener): BillingResult =
        unused()
    override fun showInAppMessages(a: Activity, p: InAppMessageParams, l: InAppMessageResponseListener): BillingResult =
        unused()
    override fun acknowledgePurchase(p: AcknowledgePurchaseParams, l: AcknowledgePurchaseResponseListener) = unused()
    override fun consumeAsync(p: ConsumeParams, l: ConsumeResponseListener) = unused()
    override fun createAlternativeBillingOnlyReportingDetailsAsync(l: AlternativeBillingOnlyReportingDetailsListener) =
        unused()
    override fun createExternalOfferReportingDetailsAsync(l: ExternalOfferReportingDetailsListener) = unused()
    override fun getBillingConfigAsync(p: GetBillingConfigParams, l: BillingConfigResponseListener) = unused()
    override fun isAlternativeBillingOnlyAvailableAsync(l: AlternativeBillingOnlyAvailabilityListener) = unused()
    override fun isExternalOfferAvailableAsync(l: ExternalOfferAvailabilityListener) = unused()
    override fun queryProductDetailsAsync(p: QueryProductDetailsParams, l: ProductDetailsResponseListener) = unused()
    override fun queryPurchaseHistoryAsync(p: QueryPurchaseHistoryParams, l: PurchaseHistoryResponseListener) = unused()
    override fun queryPurchaseHistoryAsync(type: String, l: PurchaseHistoryResponseListener) = unused()
    override fun queryPurchasesAsync(type: String, l: PurchasesResponseListener) = unused()
    override fun querySkuDetailsAsync(p: SkuDetailsParams, l: SkuDetailsResponseListener) = unused()

    private fun unused(): Nothing = throw UnsupportedOperationException("not used by the SDK")
}
