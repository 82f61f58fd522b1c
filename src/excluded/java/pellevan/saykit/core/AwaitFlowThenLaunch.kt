package pellevan.saykit.core

import kotlinx.coroutines.flow.first

internal suspend fun awaitFlowThenLaunch(initializer: DelegatingInPlayAdManager) {
    // Suspends until the state flow emits a value that FirstFlowFilter accepts.
    initializer.dependencies.flowSource.state.first(FirstFlowFilter())
    initializer.dependencies.maxInitializer.releaseBlockAfterClearingCache()
}
