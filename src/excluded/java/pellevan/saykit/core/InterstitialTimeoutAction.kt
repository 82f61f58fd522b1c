/*
 * Runs when the interstitial timeout fires. It measures how long the interstitial has been running
 * and maps the last interstitial event to a reason name and a details text. It then sends one
 * sk_interstitial_ad_freeze analytics event with these values.
 */
package pellevan.saykit.core

internal class InterstitialTimeoutAction(
    private val receiver: AdFreezeManager,
) : Function0<Unit> {
    override fun invoke() {
        receiver.dependencies.logger.debug("[AdFreezeTracker][onInterstitialTimeout]")
        // Both times are cut to whole seconds before subtracting, so a current time of 12.9s and a
        // start of 4.2s give 12 - 4 = 8.
        val seconds = receiver.dependencies.currentDuration.value.inWholeSeconds -
            receiver.interstitialStartTime.inWholeSeconds
        val analytics = receiver.dependencies.analytics
        val event = receiver.lastInterstitialEvent
        // With no last event the reason stays null, and ShowError and LoadError share one name.
        val eventName = when (event) {
            null -> null
            is InterstitialEvent.Clicked -> "interstitial_click"
            is InterstitialEvent.Failed -> "interstitial_failed"
            is InterstitialEvent.Impression -> "interstitial_imp"
            is InterstitialEvent.Closed -> "interstitial_close"
            is InterstitialEvent.Loaded -> "interstitial_loaded"
            is InterstitialEvent.Revenue -> "interstitial_revenue"
            is InterstitialEvent.ShowError, is InterstitialEvent.LoadError -> "interstitial_error"
            is InterstitialEvent.Reloaded -> "interstitial_reloaded"
            is InterstitialEvent.ReloadFailed -> "interstitial_reload_failed"
        }
        // Events that carry an ad report a copy of it as text, and failure events pass their error
        // through formatError.
        val eventDetails = when (event) {
            null -> null
            is InterstitialEvent.Clicked -> event.ad.copy().toString()
            is InterstitialEvent.Impression -> event.info.ad.copy().toString()
            is InterstitialEvent.Closed -> event.info.ad.copy().toString()
            is InterstitialEvent.Loaded -> event.info.ad.copy().toString()
            is InterstitialEvent.Revenue -> event.ad.copy().toString()
            is InterstitialEvent.ShowError -> formatError(event.failure.error)
            is InterstitialEvent.LoadError -> formatError(event.failure.error)
            is InterstitialEvent.Failed -> formatError(event.failure.error)
            is InterstitialEvent.Reloaded -> event.info.ad.copy().toString()
            is InterstitialEvent.ReloadFailed -> formatError(event.failure.error)
        }
        // The Long seconds value is narrowed with toInt before it is sent.
        analytics.trackEvent(
            "sk_interstitial_ad_freeze",
            value = seconds.toInt(),
            reason = eventName,
            details = eventDetails,
        )
    }
}
