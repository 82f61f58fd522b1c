package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope

/** The full-screen ad overlay. */
interface OverlayController

/** What the overlay takes from the container. */
interface OverlayHost {
    fun getActivityProvider(): ActivityTrackerImpl
    val dispatchers: AppDispatchersImpl
    val scope: CoroutineScope
    val logger: Logger
}

internal val FullScreenOverlayController.dependencies: OverlayHost get() = this
