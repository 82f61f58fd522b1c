/*
 * Wraps a ConsentError as a failed ConsentLoadResult, printed as Error(error=...).
 */
package pellevan.saykit.core

internal data class ErrorResult(val error: ConsentError) : ConsentLoadResult {
    override fun toString(): String = "Error(error=$error)"
}
