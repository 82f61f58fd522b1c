/*
 * Wraps a UMP FormError so that its string form shows the error's code and message.
 */
package pellevan.saykit.core

import com.google.android.ump.FormError

data class ConsentError(private val error: FormError) {
    override fun toString(): String {
        val code = error.getErrorCode()
        val message = error.getMessage()
        return "GoogleConsentError(code=$code, message=$message)"
    }
}
