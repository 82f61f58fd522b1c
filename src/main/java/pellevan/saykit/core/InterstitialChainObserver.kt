/*
 * Collects the interstitial loader's load events in the coroutine that invokes it, and hands each
 * event to one InterstitialCollector. That collector is built from the observer's ad, callback,
 * placement, reload flag and selection callback, so every event is judged against that one
 * request.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope

internal class InterstitialChainObserver(
    private val owner: InterstitialPresenter,
    private val ad: AdInfo,
    private val callback: AdCallback,
    private val placement: String,
    private val reload: Boolean,
    private val onAdSelected: (AdInfo) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // This suspends until loadEvents completes or the scope is cancelled.
        val loadEvents = owner.host.interstitialLoader.loadEvents
        val handler = InterstitialCollector(ad, owner, callback, placement, reload, onAdSelected)
        loadEvents.collect(handler)
    }
}
