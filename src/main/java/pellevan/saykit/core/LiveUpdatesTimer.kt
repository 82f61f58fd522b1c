/*
 * Emits live-update ticks on a shared flow from a scope built on the context provider's coroutine
 * context. startTimer logs the duration and launches a PeriodicEmitter in that scope.
 */
package pellevan.saykit.core

import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow

internal class LiveUpdatesTimer(appContext: AppContext) : LiveUpdatesDependencies, LoggerProvider {
    private val logSink: LogSink = appContext.logger
    override fun getLogger(): LogSink = logSink

    /**
     * Has no replay or buffer, so ticks emitted with no collector are lost.
     */
    val ticks = MutableSharedFlow<Unit>()
    val scope = CoroutineScope((appContext.contextProvider as DefaultContextProvider).context)
    var remaining: Duration = Duration.ZERO

    fun startTimer(duration: Duration) {
        (logger as DefaultLogger).debug("[LiveUpdates][Timer][start] duration=$duration")
        scope.launch(block = PeriodicEmitter(this@LiveUpdatesTimer, duration))
    }
}
