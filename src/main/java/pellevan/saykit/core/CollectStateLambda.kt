package pellevan.saykit.core

import kotlinx.coroutines.flow.distinctUntilChanged

class CollectStateLambda(
    private val viewModel: ViewModelHolder,
) {
    suspend operator fun invoke() {
        // Only changes in the first element reach VolumeTracker. Changes elsewhere in the state
        // are dropped.
        BooleanStateFlow((viewModel.components.stateHolder() as StateHolder).stateFlow)
            .distinctUntilChanged { p, c -> p.first == c.first }
            .collect(VolumeTracker(viewModel))
    }
}
