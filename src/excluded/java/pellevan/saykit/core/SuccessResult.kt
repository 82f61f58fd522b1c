package pellevan.saykit.core

data class SuccessResult(val form: GoogleConsentForm) : LoadResult {
    /**
     * Prints "Success" rather than the default data class name.
     */
    override fun toString(): String = "Success(form=$form)"
}
