/*
 * Hands an IAP event to the live updates event interactor inside NonCancellable, so cancelling the
 * caller does not stop the request.
 */
package pellevan.saykit.core

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal suspend fun runNonCancellable(manager: LiveUpdatesManager, event: IapEvent) {
    val interactor: LiveUpdatesManager.EventInteractor = manager.dependencies.eventInteractor
    withContext(NonCancellable) {
        interactor.liveUpdatesRequest(event)
    }
}
