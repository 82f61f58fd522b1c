/*
 * Receives a WebView JavaScript evaluation result and resumes the waiting coroutine with the
 * JSON-decoded string, or null.
 */
package pellevan.saykit.core

import android.webkit.ValueCallback
import kotlinx.coroutines.CancellableContinuation
import pellevan.saykit.feature.offerwall.OfferwallActivity
import pellevan.shared.util.trimOrNullIfBlank

class JsStringCallback(
    activity: OfferwallActivity,
    private val continuation: CancellableContinuation<String?>,
) : ValueCallback<String> {

    override fun onReceiveValue(value: String?) {
        val trimmed = value.trimOrNullIfBlank
        // Only a non-empty quoted string is unwrapped; anything else resumes with null
        val res = if (trimmed != null && trimmed != "null" && trimmed != "\"\"" && trimmed.length > 2 &&
            trimmed.startsWith("\"") && trimmed.endsWith("\"")
        ) {
            // A result such as "abc" with its quotes is decoded as a JSON string to abc.
            JsonUtils.fromJson<String>(trimmed)
        } else {
            null
        }

        // Skips resuming when the continuation is no longer active, such as after cancellation.
        if (continuation.isActive) run {
            continuation.resumeWith(result = Result.success(res))
        }
    }
}
