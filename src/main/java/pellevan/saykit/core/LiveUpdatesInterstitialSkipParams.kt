/*
 * Groups four nullable Int skip settings for interstitials into one value.
 */
package pellevan.saykit.core

internal data class LiveUpdatesInterstitialSkipParams(
    val skipAfterFirstAppStart: Int?,
    val skipAfterStart: Int?,
    val skipAfterInterstitial: Int?,
    val skipAfterRewarded: Int?
)
