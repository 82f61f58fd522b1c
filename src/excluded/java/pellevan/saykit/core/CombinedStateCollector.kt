/*
 * Merges four state flows into one stream and passes each changed combination to a new
 * AdBannerHandler for the banner component.
 */
package pellevan.saykit.core

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop

internal class CombinedStateCollector(
    private val components: AdBannerComponents,
) {
    suspend fun collect() {
        components.run {
            combine(
                bannerComponent.visibleState,
                premiumState.state,
                placementState.state,
                activityProvider.visibleFlow,
                ::Quadruple
            ).drop(1).distinctUntilChanged().collect {
                AdBannerHandler(bannerComponent).handleState(
                    adVisibility = it.first,
                    premiumState = it.second,
                    placementState = it.third,
                    isAppActive = it.fourth
                )
            }
        }
    }
}
