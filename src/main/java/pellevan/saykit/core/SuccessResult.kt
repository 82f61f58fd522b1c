/*
 * A successful consent-load result holding the loaded form; its string form is Success(form=...).
 */
package pellevan.saykit.core

internal data class SuccessResult(val form: GoogleConsentForm) : ConsentLoadResult {
    override fun toString(): String = "Success(form=$form)"
}
