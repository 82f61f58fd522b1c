package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope

/**
 * Starts the fullscreen waterfalls once mediation is configured: AdManager.initializeAdUnits
 * launches it as `FullscreenInitializer(coordinator, true, false)`, after the event handlers are
 * subscribed. The two flags are passed on to [AdManagerFullscreen.retryFetch].
 */
internal class FullscreenInitializer(
    private val owner: AdManagerFullscreen,
    private val first: Boolean,
    private val reload: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = owner.retryFetch(first, reload)
}
