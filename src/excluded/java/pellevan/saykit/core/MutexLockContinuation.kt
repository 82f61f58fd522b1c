/*
 * On resumption it keeps the Result, sets the sign bit of state and re-enters
 * DeepLinkController.lock with owner and itself; mutex holds a Mutex reference while the call is
 * suspended.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pellevan.saykit.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.sync.Mutex

internal class MutexLockContinuation(
    private val owner: DeepLinkController,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var mutex: Mutex? = null
    var result: Any? = null
    var state: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        state = state or Int.MIN_VALUE
        return DeepLinkController.lock(owner, this)
    }
}
