/*
 * Carries four optional interstitial skip settings, delivered as a live-updates event.
 */
package pellevan.saykit.core

data class InterstitialSkipParams(
    val skipAfterFirstAppStart: Int?,
    val skipAfterStart: Int?,
    val skipAfterInterstitial: Int?,
    val skipAfterRewarded: Int?,
) : LiveUpdatesEvent
