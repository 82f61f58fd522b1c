/*
 * Collects the consent manager's state flow, skipping leading states ConsentPendingFilter accepts,
 * then passing every later state to AfterConsentCollector.
 */
package pellevan.saykit.core

import kotlinx.coroutines.flow.dropWhile

class WaterfallCollectionCoroutine(private val owner: LifecycleTracker) {
    suspend fun run() {
        val app = owner.dependencies.consentManager
        val dropped = app.stateFlow.dropWhile { ConsentPendingFilter().invoke(it) }
        dropped.collect(AfterConsentCollector(owner))
    }
}
