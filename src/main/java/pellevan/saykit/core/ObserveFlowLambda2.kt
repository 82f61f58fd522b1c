package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope

internal class ObserveFlowLambda2(
    private val owner: InterstitialPresenter,
    private val config: AdInfo,
    private val session: AdCallback,
    private val placement: String,
    private val autoRetry: Boolean,
    private val callback: (AdInfo) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // The cast assumes analytics is an AdInterstitialLoader. This suspends until loadEvents
        // completes or the scope is cancelled.
        val loadEvents = (owner.host.analytics as AdInterstitialLoader).loadEvents
        val handler = AdFetchEventHandler(config, owner, session, placement, autoRetry, callback)
        loadEvents.collect(AdFetchEventCollector(handler))
    }
}
