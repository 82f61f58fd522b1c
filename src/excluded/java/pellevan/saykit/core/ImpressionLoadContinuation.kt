/*
 * Resumes ImpressionLogManager.loadData: on resume it unwraps the result, sets the top bit of
 * state and calls loadData again with itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pellevan.saykit.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ImpressionLoadContinuation(
    private val owner: ImpressionLogManager,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var state: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // A failed result is rethrown here by getOrThrow.
        this.result = result.getOrThrow()
        this.state = this.state or Int.MIN_VALUE
        return owner.loadData(this)
    }
}
