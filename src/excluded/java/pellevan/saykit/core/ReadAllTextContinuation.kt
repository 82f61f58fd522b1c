/*
 * Has no owner: on resumption it keeps the Result, sets the sign bit of state and re-enters
 * SourceReader.readAllText with a null first argument and itself; first holds one value while the
 * call is suspended.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pellevan.saykit.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ReadAllTextContinuation(
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var first: Any? = null
    var result: Any? = null
    var state: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        state = state or Int.MIN_VALUE
        return SourceReader.readAllText(null, this)
    }
}
