/*
 * Holds LiveRequestsManager.fetch's url, key, result and label while fetch is suspended.
 */
package pellevan.saykit.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import okhttp3.HttpUrl

internal class UrlCallContinuation(
    private val manager: LiveRequestsManager,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var url: HttpUrl? = null
    var key: String? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit marks a resumption, so fetch, called with null arguments, reads url and key
        // from this object.
        label = label or Int.MIN_VALUE
        return manager.fetch(null, null, this)
    }
}
