/*
 * Holds nullable interstitial lite settings, delivered as a LiveUpdatesEvent.
 */
package pellevan.saykit.core

data class InterstitialLiteParams(
    val type: String?,
    val times: Int?,
    val liteNetworks: List<String>?,
    val confidenceNetworks: List<String>?
) : LiveUpdatesEvent
