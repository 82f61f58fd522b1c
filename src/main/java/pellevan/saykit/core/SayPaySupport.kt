package pellevan.saykit.core

import androidx.room.withTransaction
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.BillingConfigResponseListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import java.util.Currency
import kotlin.reflect.KClass
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.HttpUrl
import pellevan.saykit.feature.purchase.data.db.BillingDatabase
import pellevan.saykit.feature.purchase.data.db.model.DbSayPayPurchase

/** A SayPay purchase's confirmation status, stored as its code. */
enum class ConfirmationStatus(@JvmField val code: Int) {
    NotConfirmed(0), Confirmed(1), ConfirmationFailed(2);

    companion object {
        fun fromCode(code: Int): ConfirmationStatus = entries.first { it.code == code }
    }
}

// Products

/** A product as the SDK describes it: its Play id and name, price and kind. */
interface Product {
    val id: String
    val name: String
    val price: Price
    val type: ProductType
}

/** A price in currency units, with the ISO currency code and its symbol. */
data class Price(val amount: Double, val currencyCode: String, val currencySymbol: String)

/** A one-time (consumable or not) product. */
data class InAppProduct(
    override val id: String,
    override val name: String,
    override val price: Price,
    override val type: ProductType,
) : Product

/** What a SayPay request tells of a product: its currency, kind and price. */
class ProductInfo(val currency: String, val type: String, val price: Double)

fun Product.details() = ProductInfo(price.currencyCode, type.name, price.amount)

/** The product as Play describes it: a [Subscription] or an [InAppProduct]. */
fun ProductDetails.toProduct(type: ProductType): Product {
    val price = Price(priceMicros / 1_000_000.0, currency, currency.takeIf { it.isNotEmpty() }?.let { Currency.getInstance(it).symbol }.orEmpty())
    val offers = subscriptionOfferDetails ?: return InAppProduct(productId, name, price, type)
    val period = offers.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.billingPeriod.orEmpty()
    return Subscription(productId, name, description, price, null, period, offers)
}

// The SayPay checkout

/** The SayPay checkout API (`SayPayApi` in its log lines), which reads the container. */
class SayPayApi(val appComponent: AppContext)

/** The SDK's app key, as the SayPay request names it. */
val SdkConfig.appId: String get() = appKey

/** The SDK's version, as the SayPay request names it. */
val SdkConfig.id: Int get() = version

val AdvertisingInfo.advertisingId: String? get() = idfa

/** The body of the supported-products check (Gson, property names as keys). */
data class ProductsVerifyRequest(
    val appId: String,
    val country: String,
    val advertisingId: String?,
    val deviceId: String,
    val sdkVersion: String,
    val appVersion: String,
    val productItems: List<ProductItem>,
) {
    data class ProductItem(val productId: String, val currency: String, val name: String, val type: String, val price: String)
}

/** The checkout host for a SayPay environment: the host itself for none, else `<env>.<host>`. */
object ApiHost {
    fun forEnvironment(host: String, env: String): String = if (env.isBlank()) host else "${env.trim()}.$host"
}

object LogFormat {
    fun <T> join(list: List<T>, transform: (T) -> CharSequence): String = list.joinToString(prefix = "[", postfix = "]", transform = transform)
}

/** POSTs [json] to [url] (15 s timeout) and gives the reply's text; a failed request throws. */
suspend fun postRequest(api: SayPayApi, url: HttpUrl, json: String): String =
    api.appComponent.networkClient.postForText(url, json)

internal suspend fun NetworkClient.postForText(url: HttpUrl, json: String): String {
    val reply = postJson(url, json, 15.seconds, null)
    return (reply as? HttpResponse)?.stringValue ?: throw (reply as NetworkFailure).error
}

/** The Play Store country's answer, handed to the waiting [FetchCountryCodeLambda]. */
class BillingConfigCallback(private val cont: CancellableContinuation<Pair<BillingResult, BillingConfig?>>) :
    BillingConfigResponseListener {
    override fun onBillingConfigResponse(result: BillingResult, config: BillingConfig?) = cont.resumeWith(Result.success(result to config))
}

/** SayPay, the maker's web checkout: which products it sells, its web shop, its purchases. */
class SayPayManager(private val app: AppContext) {
    /**
     * The ids of those [productIds] (Play products of [type]) that the checkout sells in the
     * player's Play Store country; a failed check throws.
     */
    suspend fun supportedProducts(productIds: List<String>, type: ProductType): List<String> {
        val api = app.billingApi
        val products = BillingConnectionRunner(
            api,
            block = { client -> productIds.mapNotNull { queryProductDetails(client, it, type)?.toProduct(type) } },
            callback = { emptyList() },
        ).run()
        val country = BillingConnectionRunner(api, block = { BillingWorkLambda(api)(it) }, callback = { null }).run()
        return SupportedProductsVerifier(app.sayPayApi, products, country.orEmpty()).requestSupportedProducts()
    }

    /** Opens the web shop at [url] and gives what its deep link brought back, if one came. */
    suspend fun showWebShop(url: String): DeepLinkResult = ShowWebShopCoroutine(app.deepLinkController, url)()
}

/** The SayPay purchases kept on the device (`SayPayStorage` in its log lines). */
class SayPayStorage(private val app: AppContext) {
    val database: BillingDatabase get() = app.billingDatabase

    /**
     * Merges the SayPay purchases reported as not confirmed into the stored ones (in one
     * transaction) and gives the rows still not confirmed.
     */
    suspend fun syncPurchases(purchases: List<DbSayPayPurchase>): List<DbSayPayPurchase> {
        MethodLogger.log(app.logger, "SayPayStorage", "syncPurchases", "transactionIds=${LogFormat.join(purchases) { it.transactionId }}")
        return database.withTransaction(PurchaseStatusSync(ArrayList(purchases), this))
    }
}

// The web shop and its deep link

/** What the web shop's return brought: its deep link's arguments, or [NoDeepLink]. */
sealed class DeepLinkResult

class WebShopDeepLink(val arguments: Map<String, Any?>) : DeepLinkResult()

object NoDeepLink : DeepLinkResult()

object DeepLinkMapper {
    fun map(link: WebShopResult): DeepLinkResult = WebShopDeepLink(link.arguments)
}

/** Opens the web shop in the browser. */
class WebShopService(val services: AppContext) {
    fun openWebShop(url: String) = services.externalBrowser().openUrl(url)
}

/**
 * Keeps the internal deep link of the kind the web shop waits for ([waitingFor]) until the shop's
 * caller takes it (`SayPayPurchaseUiController` in the log lines).
 */
class DeepLinkController(val services: AppContext) {
    val mutex = Mutex()
    var deepLink: InternalDeepLink? = null
    var waitingFor: KClass<out InternalDeepLink>? = null

    init {
        // Subscribed before the constructor returns, so no link that comes after is missed.
        services.scope.launch(start = CoroutineStart.UNDISPATCHED) {
            services.deepLinkHandler().deepLinks.collect { link ->
                mutex.withLock { if (waitingFor?.isInstance(link) == true) deepLink = link }
            }
        }
    }

    /** The shop's visit is over, whichever way it ended: no link is awaited any more. */
    fun finishWebShop() {
        waitingFor = null
        deepLink = null
    }
}

/** Waits until an activity of the game is resumed. */
suspend fun Flow<Boolean>.awaitResumed() {
    first { it }
}
