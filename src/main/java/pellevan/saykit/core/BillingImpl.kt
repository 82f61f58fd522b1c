package pellevan.saykit.core

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import pellevan.saykit.feature.purchase.data.db.model.DbFailedConfirmation

/**
 * Purchases as the SDK starts them: the billing connection, made when
 * billing is enabled, the restore of owned purchases into the premium (no-ads) state, buying a
 * product and the confirmation (validation, consume) of what was bought.
 */
class BillingImpl(private val app: AppContext) {
    var validationEnabled = false
        private set

    /** Owned in-app products count as well as subscriptions. */
    val inAppsEnabled = true

    /** Whether an owned purchase turns ads off; false until a restore or a purchase finds one. */
    val isPremium = MutableStateFlow(false)

    /** Whether a retry of the failed confirmations runs. */
    var isConfirming = false
        private set

    val billingApi: GoogleBillingApi get() = app.billingApi

    /** Connects to Play Billing when [enabled]; [validate] turns on purchase validation. */
    fun init(enabled: Boolean, validate: Boolean) {
        validationEnabled = validate
        if (!enabled) return
        app.scope.launch(app.dispatchers.background) {
            launch { app.reconfirmationHelper.events.collect { NonConfirmedPurchasesHandler(this@BillingImpl)() } }
            billingApi.connect()
            // Confirmations that failed in an earlier run are retried once billing is there.
            NonConfirmedPurchasesHandler(this@BillingImpl)()
        }
    }

    /** Asks Play Billing for the owned subscriptions and in-app products; no answer means not purchased. */
    suspend fun restore(): PurchaseCheckResult {
        val result = ownedPurchases()
        isPremium.value = result.isPurchased
        return PurchaseResultSuccess(isPremium.value)
    }

    private suspend fun ownedPurchases(): PurchasesResult = BillingConnectionRunner(
        billingApi,
        block = { coroutineScope { PurchaseCheckLambda(this@BillingImpl)(this) } },
        callback = { PurchasesResult(it, emptyList()) },
    ).run()

    /**
     * Buys [productId] through Play's billing flow on the current activity and tracks it
     * (`iap_android`); [offer] picks a subscription offer. True when it was bought and confirmed
     * valid; a confirmation that fails is stored and retried later.
     */
    suspend fun purchase(productId: String, type: ProductType, offer: String?, placement: String?): Boolean {
        val details = BillingConnectionRunner(billingApi, block = { queryProductDetails(it, productId, type) }, callback = { null }).run()
        if (details == null) {
            MethodLogger.log(app.logger, "BillingImpl", "purchase", "unknown product $productId")
            return false
        }
        val offerToken = details.subscriptionOfferDetails
            ?.let { offers -> (offers.firstOrNull { it.offerId == offer } ?: offers.first()).offerToken }.orEmpty()
        val accountId = if (app.remoteRuntime.purchase_uid_enabled == 1) app.deviceIdProvider.deviceId else ""
        val update = BillingConnectionRunner(
            billingApi,
            block = { PurchaseLambda(billingApi, details, offerToken, false, accountId)(it) },
            callback = { PurchaseUpdate(it) },
        ).run()
        MethodLogger.log(app.logger, "BillingImpl", "purchase", "productId=$productId, code=${update.billingResult.responseCode}")
        val purchase = update.purchases?.firstOrNull { it.purchaseState == Purchase.PurchaseState.PURCHASED } ?: return false
        coroutineScope {
            TrackGooglePurchaseLambda(
                BillingTracker(app), productId, details.price, details.currency, offer, placement,
                purchase.originalJson, purchase.signature, null,
            )(this)
        }
        val valid = confirm(purchase, type, details.price, details.currency)
        if (valid == null) {
            app.failedConfirmationDao.insert(listOf(DbFailedConfirmation(purchase.purchaseToken, type)))
            app.reconfirmationHelper.scheduleNext()
        } else {
            app.googleBillingStorage.removeFailedConfirmation(purchase.purchaseToken)
        }
        if (valid == true && type != ProductType.Consumable) isPremium.value = true
        return valid == true
    }

    /**
     * Confirms a bought purchase: validated with the backend when validation is on, then consumed
     * when it is a valid consumable. True when valid, false when the backend says it is not, null
     * when a step failed.
     */
    private suspend fun confirm(purchase: Purchase, type: ProductType, price: Float?, currency: String?): Boolean? = try {
        val valid = !validationEnabled || app.purchaseValidator.validate(purchase, price, currency)
        if (valid && type == ProductType.Consumable) {
            val result = BillingConnectionRunner(billingApi, ConsumePurchaseOnIoLambda(billingApi, purchase.purchaseToken), { it }).run()
            check((result as BillingResult).responseCode == BillingResponseCode.OK) { "consume failed: ${result.debugMessage}" }
        }
        valid
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        MethodLogger.log(app.logger, "BillingImpl", "confirm", "purchaseToken=${purchase.purchaseToken}", e)
        null
    }

    /**
     * Retries the stored failed confirmations of purchases Play still reports owned; those that
     * fail again stay stored and are retried after the back-off, the others are removed.
     */
    suspend fun confirmPurchases() {
        isConfirming = true
        try {
            @Suppress("UNCHECKED_CAST")
            val failed = app.googleBillingStorage.retryFailedConfirmations() as List<FailedConfirmation>
            if (failed.isEmpty()) return
            val owned = ownedPurchases()
            val stillFailing = if (owned.billingResult.responseCode != BillingResponseCode.OK) failed else failed.filter { f ->
                val purchase = owned.purchasesList.firstOrNull { it.purchaseToken == f.purchaseToken }
                purchase != null && confirm(purchase, f.productType ?: ProductType.NonConsumable, null, null) == null
            }
            app.googleBillingStorage.replaceFailedConfirmations(stillFailing)
            if (stillFailing.isEmpty()) app.reconfirmationHelper.counter = 0 else app.reconfirmationHelper.scheduleNext()
        } finally {
            isConfirming = false
        }
    }
}
