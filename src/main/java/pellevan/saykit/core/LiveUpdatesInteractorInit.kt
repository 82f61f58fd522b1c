/*
 * Loads the interactor's stored state, logs it and emits a TimerChanged event with the timer that
 * takes effect.
 */
package pellevan.saykit.core

import kotlinx.coroutines.sync.withLock
import kotlin.time.Duration

internal class LiveUpdatesInteractorInit(
    private val interactor: LiveUpdatesInteractor,
) {
    suspend fun run() {
        // The load and the emit both happen inside the interactor's mutex, so code that takes the
        // same lock waits until the event is emitted.
        interactor.mutex.withLock {
            interactor.loadState()
            interactor.services.logger.i(
                "[LiveUpdates][Interactor][init] enabled=${interactor.enabled}, timer=${interactor.timer}, hashes=${interactor.hashes}"
            )
            // A disabled interactor or a non-positive timer falls back to a zero timer
            val timer = if (interactor.enabled && interactor.timer > Duration.ZERO) interactor.timer else Duration.ZERO
            interactor.events.emit(TimerChanged(timer))
        }
    }
}
