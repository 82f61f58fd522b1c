/*
 * Resumes a suspended ConsentController.handle call: on resume it stores the result, marks state,
 * and calls handle again with itself as the continuation.
 */
package pellevan.saykit.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ConsentHandleContinuation(
    private val owner: ConsentController,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var argument: Any? = null
    var result: Any? = null
    var state: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Or-ing Int.MIN_VALUE sets only the sign bit, so the lower bits of state keep their
        // value.
        this.state = this.state or Int.MIN_VALUE
        return owner.handle(null, this)
    }
}
