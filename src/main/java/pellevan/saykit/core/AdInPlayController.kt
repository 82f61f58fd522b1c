/*
 * Holds the pixel placement and display state of an in-play ad, and passes the host's services to
 * the coroutines that show and hide it. isValidAdPlacement converts dp input to pixels, checks it
 * against a minimum size and the screen bounds, and stores it only when both checks pass. After
 * the first call with a non-null placement, displayAd returns at once on every later call.
 * Failures are logged and sent as AdFailed on events.
 */
package pellevan.saykit.core

import android.content.Context
import androidx.cardview.widget.CardView
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import pellevan.saykit.R
import pellevan.shared.platform.SystemInfo
import pellevan.shared.util.dpToPx

class AdInPlayController(
    val host: AppContext
) : AdBridge, InPlayControllerDependencies {
    val visibility = MutableStateFlow(false)
    internal val items = MutableStateFlow<List<InPlayLoadData>>(value = emptyList())
    var cardView: CardView? = null
    var positionX: Int = 0
    var positionY: Int = 0
    var adSize: Int = 0
    val started = AtomicBoolean(false)
    /**
     * Holds one undelivered event and drops the oldest when full, so tryEmit never suspends or
     * fails; an event sent with no collector is lost.
     */
    val events = MutableSharedFlow<InPlayAdEvent>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Set after the show step returns, with no check of its outcome, and never reset here.
     */
    var hasShown = false

    suspend fun displayAd(placement: String?) {
        if (hasShown) return
        if (placement == null) return
        inPlayAdLoader.initCacheIfNeeded(placement)
        runInContext { ShowAdIfCachedCoroutine(this@AdInPlayController).run() }
        hasShown = true
        runInContext { HideAdCoroutine(this@AdInPlayController).run() }
    }

    /**
     * Treats (x, y) as the centre of a square of side size in pixels and requires all four edges
     * to lie on screen. For example, size 100 gives a half of 50, so x = 40 fails because 40 - 50
     * < 0.
     */
    fun validateViewPosition(x: Int, y: Int, size: Int): Boolean {
        val screenSize = host.systemInfo.calculateScreen()
        val halfAdWidth = size / 2
        val halfAdHeight = size / 2
        val valid = ((x - halfAdWidth) >= 0) && ((halfAdWidth + x) <= screenSize.width) && ((y - halfAdHeight) >= 0) && ((halfAdHeight + y) <= screenSize.height)
        if (!valid) {
            val message = "Incorrect positioning. Position - ($x,$y), ad size - $size, screen size - (${screenSize.width},${screenSize.height})"
            host.logger.error("[AdInPlayController][validateViewPosition] $message")
            events.tryEmit(AdFailed(message))
        }
        return valid
    }

    /**
     * Requires position to equal size and the converted size to reach the dimen minimum. The
     * fields change only when validateViewPosition also passes, so a rejected call keeps the
     * earlier placement.
     */
    fun isValidAdPlacement(x: Int, y: Int, position: Int, size: Int): Boolean {
        val minAdViewSizeInPx = host.context.resources.getDimensionPixelSize(R.dimen.sk_ad_in_play_view_size)
        val currentViewSize = dpToPx(size, host.context)
        return if (position == size && currentViewSize >= minAdViewSizeInPx) {
            val xPos = dpToPx(x, host.context)
            val yPos = dpToPx(y, host.context)
            val isValidPosition = validateViewPosition(xPos, yPos, currentViewSize)
            if (isValidPosition) {
                adSize = currentViewSize
                positionX = xPos
                positionY = yPos
            }
            isValidPosition
        } else {
            val message = "Incorrect size. Current size - $currentViewSize, minimum size allowed - $minAdViewSizeInPx"
            host.logger.error("[AdInPlayController][isValidAdPlacement] $message")
            events.tryEmit(AdFailed(message))
            false
        }
    }

    /**
     * These overrides read from host on each access, so the controller keeps no copy of the
     * services.
     */
    override val logger: LogSink
        get() = host.logger

    override val settings: RemoteConfigProvider
        get() = host.settingsProvider

    override val scope: CoroutineScope
        get() = host.scope

    override val dispatchers: NotificationConfig
        get() = host.notificationConfig

    override val activityFetcher: ActivityFetcher
        get() = host.activityFetcher

    override val context: Context
        get() = host.context

    override val systemInfo: SystemInfo
        get() = host.systemInfo

    override val inPlayAdLoader: AdCache
        get() = host.inPlayAdLoader

}
