package pellevan.saykit.core

import kotlinx.coroutines.flow.first

internal suspend fun awaitFlowThenLaunch(initializer: DelegatingInPlayAdManager) {
    // Suspends until the state flow emits a value that FirstFlowFilter accepts.
    initializer.delegate.flowSource.state.first(FirstFlowFilter())
    initializer.delegate.maxInitializer.releaseBlockAfterClearingCache()
}
