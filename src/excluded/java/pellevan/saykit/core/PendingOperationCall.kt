/*
 * Carries one saved value, the latest result and a label across suspensions of
 * PendingOperation.execute, which invokeSuspend re-enters with this object when the call resumes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package pellevan.saykit.core

import kotlin.coroutines.jvm.internal.ContinuationImpl

class PendingOperationCall(
    val owner: PendingOperation,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    var savedValue: Any? = null
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Integer.MIN_VALUE
        return owner.execute(this)
    }
}
