/*
 * A live-update event carrying the post-bidding times, frequency, coefficient and tryPostBidding
 * values, each of which is nullable.
 */
package pellevan.saykit.core

internal data class PostBiddingParams(
    val times: Int?,
    val frequency: Int?,
    val coefficient: Float?,
    val tryPostBidding: Int?,
) : LiveUpdatesEvent
