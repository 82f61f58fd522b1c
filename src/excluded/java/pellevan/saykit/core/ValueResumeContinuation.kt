/*
 * Suspend block that calls ImpressionLogManager.load with null and 0.0f and returns its result.
 */
package pellevan.saykit.core

internal class ValueResumeContinuation : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        return ImpressionLogManager.load(null, 0.0f)
    }
}
