/*
 * Suspending function that just returns the flag it is given.
 */
package pellevan.saykit.core

internal class FlagSuspendLambda {
    suspend fun invoke(flag: Boolean): Boolean {
        return flag
    }
}
