@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pellevan.saykit.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ReadFileFromAssetsContinuation(
    private val owner: LocalizationManager,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var name: String? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.getOrThrow()
        // The sign bit marks a resumption, so readFileFromAssets restores name from this object
        // instead of its argument.
        label = label or Int.MIN_VALUE
        return owner.readFileFromAssets(null, this)
    }
}
