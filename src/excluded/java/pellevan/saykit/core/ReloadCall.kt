/*
 * Stores the state of a suspended Reloader.reload call; when resumed, invokeSuspend keeps the
 * result, sets the top bit of label and calls reload again with a null first argument.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package pellevan.saykit.core

import kotlin.coroutines.jvm.internal.ContinuationImpl

class ReloadCall(
    val owner: Reloader,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    var savedValue: Any? = null
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Integer.MIN_VALUE
        return owner.reload(null, this)
    }
}
