/*
 * Coroutine frame for ConsentFormPresenter.showForm; the file-level suppression allows subclassing
 * ContinuationImpl and reading Result.value, both internal to the Kotlin library.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pellevan.saykit.core

import com.google.android.ump.ConsentForm

import kotlin.coroutines.jvm.internal.ContinuationImpl

class ConsentFormContinuation(@JvmField val presenter: ConsentFormPresenter, completion: ContinuationImpl?) : ContinuationImpl(completion) {
    @JvmField var form: ConsentForm? = null
    @JvmField var result: Any? = null
    @JvmField var label = 0

    // Stores the resumed value, marks the frame as resumed and re-enters showForm
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // The OR keeps the step in the low bits: label 1 becomes Int.MIN_VALUE + 1.
        label = label or Int.MIN_VALUE
        return ConsentFormPresenter.showForm(presenter, null, this)
    }
}
