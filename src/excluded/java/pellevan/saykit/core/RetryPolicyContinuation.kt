/*
 * Coroutine frame for BannerLoaderQwapp.loadWithRetryPolicy, with one long and five object slots
 * beside the raw result and label.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pellevan.saykit.core

import kotlin.coroutines.jvm.internal.ContinuationImpl

class RetryPolicyContinuation(@JvmField val loader: BannerLoaderQwapp, completion: ContinuationImpl?) : ContinuationImpl(completion) {
    @JvmField var savedLong: Long = 0L
    @JvmField var savedFirst: Any? = null
    @JvmField var savedSecond: Any? = null
    @JvmField var savedThird: Any? = null
    @JvmField var savedFourth: Any? = null
    @JvmField var savedFifth: Any? = null
    @JvmField var result: Any? = null
    @JvmField var label = 0

    // Stores the resumed value, marks the frame as resumed and re-enters loadWithRetryPolicy
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Int.MIN_VALUE
        // On resumption the long argument is always 0L, not the value given on the first call.
        return loader.loadWithRetryPolicy(0L, this)
    }
}
