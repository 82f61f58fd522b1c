/*
 * Stores the saved state of one suspended LiveUpdatesRepository.process call: two spilled values,
 * the resume result and the step label. On resume it records the result and calls process again
 * with itself.
 */
package pellevan.saykit.core

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class RepositoryProcessContinuation(
    @JvmField val owner: LiveUpdatesRepository,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {

    @JvmField
    var spilledFirst: Any? = null

    @JvmField
    var spilledSecond: Any? = null

    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit tells the suspend function that it is being resumed.
        label = label or Int.MIN_VALUE
        return owner.process(null, this)
    }
}
