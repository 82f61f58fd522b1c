/*
 * Suspends on the repository's loadFromNetwork with null as its argument.
 */
package pellevan.saykit.core

internal class HttpUrlContinuation(private val outer: LiveUpdatesRepository) {
    suspend fun run() = outer.loadFromNetwork(null)
}
