/*
 * Collects the retry trigger of the analytics delegate, which must be an AdInterstitialLoader,
 * into a StateEmitter for the store.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope

class FlowObserveLambda(private val store: AdFreezeManager) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val retryTrigger = (store.delegate.getAnalytics() as AdInterstitialLoader).retryTrigger
        val emitter = StateEmitter(store)
        retryTrigger.collect(emitter)
    }
}
