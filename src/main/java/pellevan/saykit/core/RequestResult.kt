/*
 * Live-updates event that reports a request's kind and whether it succeeded.
 */
package pellevan.saykit.core

public data class RequestResult(
    public val kind: String,
    public val isSuccessful: Boolean,
) : LiveUpdatesEvent
