/*
 * Stores the resumed value and sets the sign bit of state, then calls owner.sync again with this
 * object, returning whatever that call returns.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pellevan.saykit.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class CrashSyncContinuation(
    private val owner: PreferencesOwner,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var result: Any? = null
    var state: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // getOrThrow rethrows a failed result here, so owner.sync is not reached on failure.
        this.result = result.getOrThrow()
        state = state or Int.MIN_VALUE
        return owner.sync(this)
    }
}
