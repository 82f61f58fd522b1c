/*
 * Runs a billing operation once the client's connection has settled, starting the connection on
 * the background dispatcher.
 */
package pellevan.saykit.core

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.BillingClient
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

internal class BillingConnectionRunner<T>(
    private val api: GoogleBillingApi,
    private val block: suspend (BillingClient) -> T,
    private val callback: (BillingResult) -> T
) {
    suspend fun run(): T {
        withContext(api.dependencies.dispatchers.backgroundDispatcher.value) {
            api.connect()
        }

        // Waits past connecting states: connected runs block with the client, an error goes to
        // callback, and any other state gets a built ERROR result.
        return when (val result = api.billingState.first { it !is ConnectingEvent }) {
            is ConnectedEvent -> block(api.client.value)

            is ErrorEvent -> callback(result.error)

            else -> callback(
                BillingResult.newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                    .setDebugMessage("Connection error")
                    .build()
            )
        }
    }
}
