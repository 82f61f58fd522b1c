/*
 * Collects volume state updates into a VolumeTracker. It drops any update whose first component
 * equals the previous update's.
 */
package pellevan.saykit.core

import kotlinx.coroutines.flow.distinctUntilChanged

class VolumeCollectLambda(
    private val monitor: VolumeMonitor,
) {
    suspend operator fun invoke() {
        monitor.volumeState().stateFlow
            .distinctUntilChanged { p, c -> p.first == c.first }
            .collect(VolumeTracker(monitor))
    }
}
