/*
 * Suspending predicate that returns true for any value except null.
 */
package pellevan.saykit.core

class NonNullCheckLambda : suspend (Any?) -> Boolean {
    override suspend fun invoke(value: Any?): Boolean = value != null
}
