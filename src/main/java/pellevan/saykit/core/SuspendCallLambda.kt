/*
 * Coroutine body that asks the given CrashTracker to sync its cached crashes.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope

internal class SuspendCallLambda(private val handler: CrashTracker) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        handler.syncCachedCrashes()
    }
}
