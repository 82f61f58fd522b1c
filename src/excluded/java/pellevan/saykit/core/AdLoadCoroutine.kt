/*
 * Calling an instance suspends on source.load() and returns its result.
 */
package pellevan.saykit.core

class AdLoadCoroutine(
    private val source: AdLoader3
) {
    suspend operator fun invoke() = source.load()
}
