package pellevan.saykit.core

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Purchases as the SDK starts them (also named PurchaseFlow): the billing connection, made when
 * billing is enabled, and the restore of owned purchases into the premium (no-ads) state.
 */
class BillingImpl(private val app: AppContext) {
    var validationEnabled = false
        private set

    /** Owned in-app products count as well as subscriptions. */
    val inAppsEnabled = true

    /** Whether an owned purchase turns ads off; false until a restore finds one. */
    val isPremium = MutableStateFlow(false)

    val billingApi: GoogleBillingApi get() = app.billingApi

    /** Connects to Play Billing when [enabled]; [validate] turns on purchase validation. */
    fun init(enabled: Boolean, validate: Boolean) {
        validationEnabled = validate
        if (!enabled) return
        app.scope.launch(app.dispatchers.background) { billingApi.connect() }
    }

    /** Asks Play Billing for the owned subscriptions and in-app products; no answer means not purchased. */
    suspend fun restore(): PurchaseCheckResult {
        val result = BillingConnectionRunner(
            billingApi,
            block = { coroutineScope { PurchaseCheckLambda(this@BillingImpl)(this) } },
            callback = { PurchasesResult(it, emptyList()) },
        ).run()
        isPremium.value = result.isPurchased
        return PurchaseResultSuccess(isPremium.value)
    }
}

typealias PurchaseFlow = BillingImpl
