/*
 * Wraps a list of reward items as a concrete RewardsBase.
 */
package pellevan.saykit.core

data class Rewards(val items: List<RewardItem>) : RewardsBase()
