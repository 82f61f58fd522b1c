/*
 * Places one ad banner at the bottom of whichever activity is current, fed by a web loader and a
 * native loader that both run once from initIfNeeded. Each loaded view goes through the shared
 * events flow into pendingRequests, which keeps only the newest view. Three triggers re-render
 * that view: a new view arriving, a change in visibleState, and a change of current activity.
 * renderAdBanner attaches the view to a reused FrameLayout at the bottom of the content root while
 * visible and an activity exists, and detaches it otherwise. Nothing is loaded or shown until
 * initIfNeeded has run.
 */
package pellevan.saykit.core

import android.app.Activity
import android.graphics.Color
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAdFormat
import kotlin.math.max
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

class AdBannerManager(
    appComponent: AppContext,
) : BannerComponentProvider,
    AppComponentProvider by appComponent {

    /**
     * Holds the same appComponent the class delegates to, so calls through components and
     * unqualified calls reach the same object.
     */
    private val components: AppComponentProvider = appComponent

    /**
     * Has no replay, so a view reaches the collector in initIfNeeded only if that collector is
     * already subscribed when the view is emitted.
     */
    private val events = MutableSharedFlow<View>()
    /**
     * Starts false, so a loaded view stays detached until something sets this true.
     */
    private val visibleState: MutableStateFlow<Boolean> = MutableStateFlow(false)
    /**
     * Holds at most one view, because it is cleared before each add.
     */
    private val pendingRequests = mutableListOf<View>()

    private var isInitialized = false

    /** Whether the banner is shown (show sets it, hide and premium clear it). */
    internal val visible: MutableStateFlow<Boolean> get() = visibleState

    /**
     * Created on the first show and then reused; hiding empties and detaches it but keeps the
     * reference.
     */
    private var bannerLayout: FrameLayout? = null

    /**
     * Catches any Throwable, then logs, records an sk_exception event and reports it, so rendering
     * goes on after a failure here.
     */
    private fun removeAllViewsFrom(bannerLayout: FrameLayout) {
        try {
            bannerLayout.removeAllViews()
        } catch (e: Throwable) {
            getLogger().log("[AdBannerManager][${::removeAllViewsFrom.name}]", e)
            getEventLogger().logEvent(
                "sk_exception",
                message = "[AdBannerManager][${::removeAllViewsFrom.name}]",
                errorMessage = e.message,
            )
            getErrorReporter().report(e)
        }
    }

    /**
     * Returns without doing anything when the view has no parent or its parent is not a ViewGroup.
     */
    private fun removeFromParent(view: View) {
        val parent = (view.parent as? ViewGroup) ?: return
        try {
            parent.removeView(view)
        } catch (e: Throwable) {
            getLogger().log("[AdBannerManager][${::removeFromParent.name}]", e)
            getEventLogger().logEvent(
                "sk_exception",
                message = "[AdBannerManager][${::removeFromParent.name}]",
                errorMessage = e.message,
            )
            getErrorReporter().report(e)
        }
    }

    /**
     * Reads the initializer's format each time it is used, so both the Amazon id choice and the
     * banner heights use its current value.
     */
    private val MaxInitializer.maxAdFormatSize: MaxAdFormat
        get() = adFormat.value

    /**
     * Reads banner_refresh_timeout as seconds and raises anything below RefreshDefaults.minTimeout
     * to that minimum with a warning; for example, a configured 0 yields minTimeout.
     */
    private val AdSettings.webRefreshTimeout: Duration
        get() {
            val result = banner_refresh_timeout.toDuration(DurationUnit.SECONDS)
            return if (result < RefreshDefaults.minTimeout) {
                val message = "[AdBannerManager][getWebRefreshTimeout] timeout=${result}"
                getLogger().logWarning(message)
                getEventLogger().logEvent("sk_warning", message = message)
                return RefreshDefaults.minTimeout
            } else {
                result
            }
        }

    /**
     * Same clamp as webRefreshTimeout, applied to native_refresh_timeout.
     */
    private val AdSettings.nativeRefreshTimeout: Duration
        get() {
            val result = native_refresh_timeout.toDuration(DurationUnit.SECONDS)
            return if (result < RefreshDefaults.minTimeout) {
                val message = "[AdBannerManager][getNativeRefreshTimeout] timeout=${result}"
                getLogger().logWarning(message)
                getEventLogger().logEvent("sk_warning", message = message)
                return RefreshDefaults.minTimeout
            } else {
                result
            }
        }

    /**
     * Logs its arguments on every call, but only the first call starts the two loaders and the
     * three render triggers.
     */
    suspend fun initIfNeeded(
        amazonLeaderAdId: String?,
        amazonNormalAdId: String?,
        nativeAdIds: List<String>?,
        webAdIds: List<String>?,
    ) {
        components.getLogger().log(
            "[AdBannerManager][initIfNeeded] amazonLeaderAdId=$amazonLeaderAdId, amazonNormalAdId=$amazonNormalAdId, nativeAdIds=$nativeAdIds, webAdIds=$webAdIds"
        )

        if (isInitialized) {
            return
        }
        isInitialized = true

        // The LEADER format takes the leader id and every other format takes the normal id; the id
        // chosen may be null.
        val defaultAmazonId = when (components.getMaxInitializer().maxAdFormatSize) {
            MaxAdFormat.LEADER -> amazonLeaderAdId
            else -> amazonNormalAdId
        }

        // Web banners, refreshed on the web timeout
        CoroutineHelper.launch {
            // The timeout is read once, when this coroutine starts.
            val refreshTimeout = components.getSettingsProvider().getRemoteConfig().ads_settings.webRefreshTimeout
            WebBannerLoader(components, webAdIds, defaultAmazonId).load(refreshTimeout).collect { events.emit(it) }
        }
        // Native banners, refreshed on the native timeout
        CoroutineHelper.launch {
            val refreshTimeout = components.getSettingsProvider().getRemoteConfig().ads_settings.nativeRefreshTimeout
            NativeBannerLoader(components, nativeAdIds).load(refreshTimeout).collect { events.emit(it) }
        }
        // Keep only the latest loaded banner view
        CoroutineHelper.launch {
            // Both loaders feed this flow. Whichever emits last replaces the pending view, which is
            // shown in its place while the banner is visible.
            events.collect { view ->
                pendingRequests.clear()
                pendingRequests.add(view)
                // While hidden, a null activity is passed so the new view is kept in
                // pendingRequests but not attached.
                renderAdBanner(view, if (visibleState.value) components.getActivityFetcher().currentActivity.value else null)
            }
        }
        // A StateFlow sends its current value to a new collector first; before the first view
        // arrives, lastOrNull is null and nothing renders.
        CoroutineHelper.launch {
            visibleState.collect { visible ->
                pendingRequests.lastOrNull()?.let { renderAdBanner(it, if (visible) components.getActivityFetcher().currentActivity.value else null) }
            }
        }
        // Show the banner in whichever activity is current
        CoroutineHelper.launch {
            // Re-attaches the latest view in the new activity, but only while visible.
            components.getActivityFetcher().currentActivity.collect { activity ->
                val view = pendingRequests.lastOrNull() ?: return@collect
                renderAdBanner(view, if (visibleState.value) activity else null)
            }
        }
    }

    /**
     * A non-null activity shows the view, and null hides the layout. A View can have only one
     * parent, so the layout and the view are detached from any earlier parent before they are
     * added again.
     */
    private fun renderAdBanner(view: View, activity: Activity?) {
        if (activity != null) {
            components.getLogger().log("[AdBannerManager][render][show]")

            val layout = bannerLayout ?: createLayout().also { bannerLayout = it }
            removeAllViewsFrom(layout)
            removeFromParent(layout)

            removeFromParent(view)

            // The format height is clamped at 0 and scaled by dpi/160; for example, a height of 50
            // at 480 dpi gives 50*480/160 = 150.
            val adFormatHeight = max(
                components.getMaxInitializer()
                    .maxAdFormatSize.size.height, 0
            )
            val dpHeight = adFormatHeight * components.getSystemInfo().calculateScreen().dpi / DisplayMetrics.DENSITY_DEFAULT
            layout.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpHeight, Gravity.CENTER))

            // If the content root is not found, the view stays in the layout but the layout is not
            // attached.
            activity.findViewById<ViewGroup>(android.R.id.content)?.run {
                val remoteConfig = components.getSettingsProvider().getRemoteConfig()
                val adsSettings = remoteConfig.ads_settings
                val bannerBgPadding = adsSettings.banner_bg_padding
                // The layout is taller than the view by the padding (a negative padding counts as
                // 0). With padding 10, height 50 and 320 dpi, the layout is 120 tall and the
                // centred view is 100, leaving 10 above and 10 below.
                val backgroundHeight = max(0, bannerBgPadding) + max(
                    components.getMaxInitializer()
                        .maxAdFormatSize.size.height, 0
                )
                val dpBackgroundHeight = backgroundHeight * components.getSystemInfo().calculateScreen().dpi / DisplayMetrics.DENSITY_DEFAULT
                addView(layout, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpBackgroundHeight, Gravity.BOTTOM))
            }
        } else {
            components.getLogger().log("[AdBannerManager][render][hide]")

            // The view is left with no parent but stays in pendingRequests, so a later show can
            // attach it again.
            bannerLayout?.let { layout ->
                removeAllViewsFrom(layout)
                removeFromParent(layout)
            }
        }
    }

    private fun createLayout(): FrameLayout {
        val context = components.getContext()
        return FrameLayout(context).apply {
            // Any failure, whether reading the settings or parsing the colour string, falls back
            // to white.
            val backgroundColor = try {
                val settingsProvider = components.getSettingsProvider()
                val remoteConfig = settingsProvider.getRemoteConfig()
                val adsSettings = remoteConfig.ads_settings
                val bannerBackgroundColor = adsSettings.banner_bg_color

                Color.parseColor(bannerBackgroundColor)
            } catch (_: Throwable) {
                Color.WHITE
            }

            setBackgroundColor(backgroundColor)
            // The empty listener makes the layout clickable, so taps on its padding are used up
            // here and do not reach the views beneath it.
            setOnClickListener { ignoreClick() }
        }
    }

    companion object {
        private fun View.ignoreClick() {}
    }
}
