/*
 * Wraps a Boolean-to-Boolean suspend function that hands back its argument: create and invoke copy
 * the value into a fresh instance, and invokeSuspend returns the stored value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package pellevan.saykit.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

class BooleanSuspendLambda(completion: Continuation<Any?>?) :
    SuspendLambda(2, completion),
    Function2<Boolean?, Continuation<Any?>?, Any?> {
    var value: Boolean = false

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        BooleanSuspendLambda(completion as Continuation<Any?>).also {
            it.value = value as Boolean
        } as Continuation<Unit>

    /**
     * Returns the stored value directly without running invokeSuspend, and a null argument throws
     * through !!.
     */
    override fun invoke(value: Boolean?, completion: Continuation<Any?>?): Any? =
        BooleanSuspendLambda(completion).also {
            it.value = value!!
        }.value

    override fun invokeSuspend(result: Result<Any?>): Any? = value
}
