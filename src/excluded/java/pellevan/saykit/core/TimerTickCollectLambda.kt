/*
 * Coroutine body that collects the live-updates timer's ticks, passing each to a
 * LiveUpdatesTickCollector bound to this manager.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope

internal class TimerTickCollectLambda(
    private val owner: LiveUpdatesManager
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val ticks = (owner.services.timer as LiveUpdatesTimer).ticks
        ticks.collect(LiveUpdatesTickCollector(owner))
    }
}
