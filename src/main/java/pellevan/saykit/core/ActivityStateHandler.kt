/*
 * Records which screen currently holds focus and reports each change to the tracker. When invoked
 * with true it marks the game as active. When invoked with false it reads the current fullscreen
 * ad and records it by name as a foreground or background ad, or as the game when no ad is
 * showing. Each branch stores the new state before it tracks the event, using value 0 for the
 * game, 1 for a foreground ad and 2 for a background ad.
 */
package pellevan.saykit.core

internal class ActivityStateHandler(
    val manager: AdManager
) : suspend (Boolean) -> Unit {
    override suspend fun invoke(active: Boolean) {
        if (active) {
            val state = manager.provider.activityState
            // The active path stores GameActivity(3) and tracks value2 = 1, while the no-ad branch
            // below stores GameActivity(0) with value2 = 0, so the two ways back into the game
            // stay distinguishable.
            state.current = GameActivity(3)
            state.context.tracker.track(
                name = "activity",
                value = 0,
                value2 = 1,
                extra = "Game",
            )
            // Returning here keeps the active path from going on to the fullscreen-ad lookup
            // below.
            return
        }

        val currentAd = manager.provider.fullscreenAds.currentAd

        when (currentAd) {
            is ForegroundAd -> {
                val name = currentAd.name
                val state = manager.provider.activityState
                state.current = ForegroundType(name)
                state.context.tracker.track(
                    name = "activity",
                    value = 1,
                    value2 = 0,
                    extra = name,
                )
            }
            is BackgroundAd -> {
                val name = currentAd.name
                val state = manager.provider.activityState
                state.current = BackgroundType(name)
                state.context.tracker.track(
                    name = "activity",
                    value = 2,
                    value2 = 0,
                    extra = name,
                )
            }
            null -> {
                val state = manager.provider.activityState
                state.current = GameActivity(0)
                state.context.tracker.track(
                    name = "activity",
                    value = 0,
                    value2 = 0,
                    extra = "Game",
                )
            }
        }
    }
}
