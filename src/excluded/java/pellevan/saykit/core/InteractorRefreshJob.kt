/*
 * Casts the owner's settings repository to LiveUpdatesInteractor and runs an apply job for the
 * request inside NonCancellable.
 */
package pellevan.saykit.core

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal class InteractorRefreshJob(
    private val owner: LiveUpdatesManager,
    private val request: LoadEvent,
) {
    suspend fun run() {
        val interactor = owner.services.settingsRepository as LiveUpdatesInteractor
        withContext(NonCancellable) {
            LiveUpdatesApplyJob(interactor, request).run()
        }
    }
}
