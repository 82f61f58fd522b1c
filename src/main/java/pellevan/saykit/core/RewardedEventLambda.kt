/*
 * Builds a rewarded event handler that only logs each event at info level.
 */
package pellevan.saykit.core

internal fun rewardedEventLambda(
    input: AdRewardedLoader,
): suspend (RewardedEvent) -> Unit = { event ->
    input.dependencies.logger().info(
        "[AdRewardedLoader][event] $event",
    )
}
