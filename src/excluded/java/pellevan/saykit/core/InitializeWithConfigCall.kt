/*
 * Keeps the locals of a suspended ConfigInitializer.initializeWithConfig call in its fields so the
 * call can resume where it stopped, and the suppressions allow extending the internal
 * ContinuationImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package pellevan.saykit.core

import kotlin.coroutines.jvm.internal.ContinuationImpl

class InitializeWithConfigCall(
    val owner: ConfigInitializer,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    var savedValue: Any? = null
    var savedValue1: Any? = null
    var savedValue2: Any? = null
    var savedValue3: Any? = null
    var savedValue4: Any? = null
    var timeoutMillis: Long = 0L
    var flag: Boolean = false
    var count: Int = 0
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Integer.MIN_VALUE
        // The arguments are passed as null and 0 on resume, so any saved values must come from
        // this object's fields.
        return owner.initializeWithConfig(null, null, 0L, this)
    }
}
