/*
 * Immutable value holding a purchase attempt's id, URL and external flag.
 */
package pellevan.saykit.core

data class PurchaseRequest(
    val attemptId: String,
    val url: String,
    val isExternal: Boolean,
)
