package pellevan.saykit.core

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.queryProductDetails
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import kotlin.coroutines.Continuation
import kotlin.math.pow
import kotlin.time.Duration
import pellevan.saykit.feature.purchase.data.db.model.DbFailedConfirmation
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseValidation

// Buying a product

/** The billing flow's parameters: the one product, its offer (subscriptions only) and the obfuscated account id. */
fun createBillingFlowParams(
    details: ProductDetails,
    offerToken: String,
    isOfferPersonalized: Boolean,
    accountId: String,
): BillingFlowParams {
    val product = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
        .apply { if (offerToken.isNotEmpty()) setOfferToken(offerToken) }
        .build()
    return BillingFlowParams.newBuilder()
        .setProductDetailsParamsList(listOf(product))
        .setIsOfferPersonalized(isOfferPersonalized)
        .apply { if (accountId.isNotEmpty()) setObfuscatedAccountId(accountId) }
        .build()
}

/** Play's details of one product; null when Play does not know it. */
suspend fun queryProductDetails(client: BillingClient, productId: String, type: ProductType): ProductDetails? {
    val playType = when (PurchaseTypeMapper.toPurchaseType(type)) {
        PurchaseType.InApp -> BillingClient.ProductType.INAPP
        PurchaseType.Subscription -> BillingClient.ProductType.SUBS
    }
    val product = QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(playType).build()
    val params = QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()
    return client.queryProductDetails(params).productDetailsList?.firstOrNull()
}

/** The price of the product's one-time offer, or of its first subscription phase, in millionths of currency units. */
val ProductDetails.priceMicros: Long
    get() = oneTimePurchaseOfferDetails?.priceAmountMicros
        ?: subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.priceAmountMicros
        ?: 0L

val ProductDetails.price: Float get() = priceMicros / 1_000_000f

val ProductDetails.currency: String
    get() = oneTimePurchaseOfferDetails?.priceCurrencyCode
        ?: subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.priceCurrencyCode
        ?: ""

/** Sends the purchase events (`iap_android`). */
class BillingTracker(val dependencies: AppContext)

// Validation and failed confirmations

/** A validated purchase's state as the backend reports it (Play's purchase states). */
enum class ValidationState(@JvmField val code: Int) {
    Purchased(0), Canceled(1), Pending(2);

    companion object {
        fun fromCode(code: Int): ValidationState? = entries.firstOrNull { it.code == code }
    }
}

/** The backend's answer to a validation request. */
class ValidationReply(@SerializedName("valid") val valid: Boolean?, @SerializedName("state") val state: Int?)

/** Reads the billing database for the purchase code (`BillingStorage` in its log lines). */
class BillingStorage(val dependencies: AppContext)

/**
 * Validates a purchase with the SDK's backend (POST validation/<appKey> on its host); the answer is
 * cached by purchase token (t2), so a purchase is sent once. A failed request throws.
 */
class PurchaseValidator(private val app: AppContext) {
    suspend fun validate(purchase: Purchase, price: Float?, currency: String?): Boolean = coroutineScope {
        val token = purchase.purchaseToken
        val cached = GetPurchaseValidationLambda(BillingStorage(app), token)(this) as DbPurchaseValidation?
        if (cached != null) return@coroutineScope cached.valid == true
        val productId = purchase.products.firstOrNull()
        val request = BillingValidationRequest(
            price, currency, productId, productId, purchase.orderId, purchase.originalJson, purchase.signature,
        )
        val url = HttpUrl.Builder().scheme("https").host("app.pellevan.io")
            .addPathSegment("validation").addPathSegment(app.appConfig().appKey).build()
        val text = withContext(app.dispatchers.io) { app.networkClient.postForText(url, app.gson.toJson(request)) }
        val answer = app.gson.fromJson(text, ValidationReply::class.java)
        MethodLogger.log(app.logger, "PurchaseValidator", "validate", "purchaseToken=$token, valid=${answer.valid}")
        app.purchaseValidationDao.insert(
            DbPurchaseValidation(token, answer.state?.let(ValidationState::fromCode), answer.valid, app.currentDuration.value)
        )
        answer.valid == true
    }
}

typealias FailedConfirmation = DbFailedConfirmation

val GoogleBillingStorage.dependencies: ConfirmationStoreDependencies get() = delegate

/** The billing database as the storage classes reach it ([BillingDatabaseAccessor]). */
interface DatabaseProvider

interface ConfirmationStore

/** [GoogleBillingStorage.replaceFailedConfirmations]' task: the stored failed confirmations become [list]. */
class ReplaceFailedConfirmationsTask(
    private val storage: GoogleBillingStorage,
    private val list: List<FailedConfirmation>,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = ReplaceConfirmationsLambda(storage, list)(scope)
}

/** [GoogleBillingStorage.retryFailedConfirmations]' task: the stored failed confirmations. */
class RetryFailedConfirmationsTask(
    private val storage: GoogleBillingStorage,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> List<FailedConfirmation> {
    override suspend fun invoke(scope: CoroutineScope): List<FailedConfirmation> {
        MethodLogger.log(storage.logger, "GoogleBillingStorage", "retryFailedConfirmations")
        return storage.failedConfirmationDao.getAll()
    }
}

interface ReconfirmationListener

/** What [BillingReconfirmationHelper] takes from the container. */
interface ReconfirmationDependencies {
    fun logger(): Logger
    fun coroutineScope(): CoroutineScope
}

/** Waits [delay], then asks for a retry of the failed confirmations. */
class ScheduledReconfirmationLambda(private val delay: Duration, private val helper: BillingReconfirmationHelper) {
    suspend operator fun invoke(scope: CoroutineScope) {
        delay(delay)
        helper.events.emit(Unit)
    }
}

/**
 * The back-off of the retries: the first after [BillingReconfirmationHelper.minDelay], each next
 * one twice as late, at most [BillingReconfirmationHelper.maxDelay]; [BillingReconfirmationHelper.counter]
 * counts the retries since the last success.
 */
fun BillingReconfirmationHelper.nextDelay(): Duration = (minDelay * 2.0.pow(counter++)).coerceAtMost(maxDelay)

fun BillingReconfirmationHelper.scheduleNext() = schedule(nextDelay())
