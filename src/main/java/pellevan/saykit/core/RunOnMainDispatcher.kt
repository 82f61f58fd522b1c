/*
 * Switches to the main dispatcher to run mainDispatchAction, then returns to the caller's context.
 */
package pellevan.saykit.core

import kotlinx.coroutines.withContext

internal suspend fun AdInPlayController.dispatchAction(action: AdInPlayAction) {
    withContext(dependencies.dispatchers.main) {
        mainDispatchAction(action)
    }
}
