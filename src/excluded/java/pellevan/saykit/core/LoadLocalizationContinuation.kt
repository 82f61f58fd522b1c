/*
 * Saved state for a suspended LocalizationManager.loadLocalization call. When resumed, it keeps
 * the result, sets the label's highest bit and calls loadLocalization again with null and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pellevan.saykit.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class LoadLocalizationContinuation(private val owner: LocalizationManager, completion: Continuation<Any?>?) :
    ContinuationImpl(completion) {
    var `L$0`: String? = null
    var result: Result<Any?>? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return owner.loadLocalization(null, this)
    }
}
