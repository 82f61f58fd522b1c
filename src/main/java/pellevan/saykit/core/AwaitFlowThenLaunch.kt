package pellevan.saykit.core

import kotlinx.coroutines.flow.first

internal suspend fun awaitFlowThenLaunch(initializer: DelegatingInPlayAdManager) {
    // Suspends until the state flow emits a value that SdkStartedFilter accepts.
    initializer.delegate.maxInitializer.state.first(SdkStartedFilter())
    initializer.delegate.maxInitializer.startInPlayAds()
}
