@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pellevan.saykit.core

import kotlin.coroutines.jvm.internal.ContinuationImpl

class SyncManagerContinuation(@JvmField val manager: SyncManager, completion: ContinuationImpl?) : ContinuationImpl(completion) {
    @JvmField var result: Any? = null
    @JvmField var label = 0

    // Stores the resumed value, marks the frame as resumed and re-enters sync
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // The sign bit tells sync this is a resume, not a fresh call.
        label = label or Int.MIN_VALUE
        return SyncManager.sync(manager, this)
    }
}
