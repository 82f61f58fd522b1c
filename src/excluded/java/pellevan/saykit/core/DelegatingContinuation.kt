/*
 * Saved state for a suspended InstallReferrerManager.resume call. When resumed, it keeps the
 * result, sets the label's highest bit and passes itself back to resume.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pellevan.saykit.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class DelegatingContinuation(private val owner: InstallReferrerManager, completion: Continuation<Any?>?) :
    ContinuationImpl(completion) {
    var `J$0`: Long = 0
    var `L$0`: Any? = null
    var result: Result<Any?>? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return owner.resume(this)
    }
}
