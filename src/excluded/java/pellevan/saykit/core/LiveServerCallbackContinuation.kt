/*
 * Resumes LiveRequestsManager.requestLiveServer: on resume it unwraps the result, sets the top bit
 * of state and calls requestLiveServer again with a null callback and token, passing itself to
 * continue.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pellevan.saykit.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import pellevan.saykit.SayKitRequestLiveServerCallback

internal class LiveServerCallbackContinuation(
    private val owner: LiveRequestsManager,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var argument: Any? = null
    var token: String? = null
    var result: Any? = null
    var state: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // A failed result is rethrown here by getOrThrow.
        this.result = result.getOrThrow()
        this.state = this.state or Int.MIN_VALUE
        return owner.requestLiveServer(null as SayKitRequestLiveServerCallback?, null as String?, this)
    }
}
