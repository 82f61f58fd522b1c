/*
 * Suspend block run in a coroutine scope that passes the stored message to the
 * SayKitRequestLiveServerCallback.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope
import pellevan.saykit.SayKitRequestLiveServerCallback

internal class LiveServerCallbackLambda(
    private val callback: SayKitRequestLiveServerCallback,
    private val message: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        callback.invoke(message)
    }
}
