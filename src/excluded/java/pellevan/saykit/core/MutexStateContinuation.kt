/*
 * On resumption it keeps the Result, sets the sign bit of state and calls owner.lock with a null
 * first argument and itself. The other fields hold a mutex, a flag and three values while the call
 * is suspended.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pellevan.saykit.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.sync.Mutex

internal class MutexStateContinuation(
    private val owner: MutexOwner,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var savedValue: Any? = null
    var savedArg: Any? = null
    var savedArgTwo: Any? = null
    var mutex: Mutex? = null
    var savedFlag: Int = 0
    var result: Any? = null
    var state: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        state = state or Int.MIN_VALUE
        return owner.lock(null, this)
    }
}
