/*
 * Holds the state of a suspended ResultOwner.resume call and, when resumed, calls resume again
 * with itself as the continuation.
 */
package pellevan.saykit.core

import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Suspension state for [ResultOwner.resume]: saved locals, the resumed result and the label.
 */
internal class ResultOwnerContinuation(
    val owner: ResultOwner,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    var first: Any? = null

    var second: Any? = null

    var third: Any? = null

    var startTime: Long = 0

    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Sets the sign bit of label and keeps its low bits, so the saved state number stays
        // readable.
        label = label or Int.MIN_VALUE
        return owner.resume(null, this)
    }
}
