/*
 * Coroutine frame for ConsentFetcher.refreshAndRead, which is re-entered with this frame on every
 * resumption; two untyped slots, the raw result and the label hold its state.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pellevan.saykit.core

import kotlin.coroutines.jvm.internal.ContinuationImpl

class ConsentStateContinuation(@JvmField val fetcher: ConsentFetcher, completion: ContinuationImpl?) : ContinuationImpl(completion) {
    @JvmField var savedFirst: Any? = null
    @JvmField var savedSecond: Any? = null
    @JvmField var result: Any? = null
    @JvmField var label = 0

    // Stores the resumed value, marks the frame as resumed and re-enters refreshAndRead
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Int.MIN_VALUE
        return fetcher.refreshAndRead(this)
    }
}
