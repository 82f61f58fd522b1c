package pellevan.saykit.core

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/** The state of the connection to the Play Billing service. */
sealed interface BillingConnectionState

object ConnectingEvent : BillingConnectionState

object ConnectedEvent : BillingConnectionState

class ErrorEvent(val error: BillingResult) : BillingConnectionState

/** The background coroutine context: the billing connection is made in it, the live-updates timer ticks on it. */
class ContextProviderImpl(val lazyContext: Lazy<CoroutineContext>) {
    val context: CoroutineContext get() = lazyContext.value
}

typealias DefaultContextProvider = ContextProviderImpl

/** Makes the Play [BillingClient]; a test hands the container its own. */
fun interface BillingClientFactory {
    fun create(context: Context, listener: PurchasesUpdatedListener): BillingClient
}

/** The real client, with pending purchases enabled as Play Billing requires. */
val playBillingClientFactory = BillingClientFactory { context, listener ->
    BillingClient.newBuilder(context)
        .setListener(listener)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()
}

/**
 * The connection to Play Billing: one [BillingClient],
 * the connection state flow, the reconnection job and the purchase in flight.
 */
class GoogleBillingApi(val dependencies: AppContext, factory: BillingClientFactory) :
    PurchasesUpdatedListener, BillingClientStateListener {
    val client: Lazy<BillingClient> = lazy { factory.create(dependencies.context, this) }
    val billingState = MutableStateFlow<BillingConnectionState>(ConnectingEvent)
    var connectionJob: Job? = null
    var purchasingProductId: String? = null
    internal var purchaseResult: CompletableDeferred<PurchaseUpdate>? = null

    /** Starts a connection unless one is made; the state flow tells its result. */
    suspend fun connect() {
        if (billingState.value is ConnectedEvent) return
        billingState.value = ConnectingEvent
        client.value.startConnection(this)
    }

    override fun onBillingSetupFinished(result: BillingResult) {
        dependencies.scope.launch {
            BillingSetupFinishedLambda(result, this@GoogleBillingApi)(this)
            if (result.responseCode != BillingClient.BillingResponseCode.OK) startReconnection()
        }
    }

    override fun onBillingServiceDisconnected() {
        billingState.value = ErrorEvent(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).build()
        )
        startReconnection()
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        purchaseResult?.complete(PurchaseUpdate(result, purchases))
    }

    private fun startReconnection() {
        if (connectionJob != null) return
        connectionJob = dependencies.scope.launch { with(BillingReconnectionLoop(this@GoogleBillingApi)) { run() } }
    }
}
