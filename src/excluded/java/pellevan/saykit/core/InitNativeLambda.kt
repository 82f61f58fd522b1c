/*
 * Suspend block that runs Initializer.initNative on its owner and returns that result.
 */
package pellevan.saykit.core

internal class InitNativeLambda(
    private val owner: Initializer
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        return Initializer.initNative(owner)
    }
}
