/*
 * Suspend predicate that returns true only when its argument is null.
 */
package pellevan.saykit.core

internal class NullCheckLambda : suspend (Any?) -> Boolean {
    override suspend fun invoke(value: Any?) = value == null
}
