/*
 * Initializes the session manager if needed with the owner's amazonRewardedSlotId,
 * rewardedPostAdUnitId and rewardedPreAdUnitId, then starts a load.
 */
package pellevan.saykit.core

internal class RewardedLoaderStart(
    private val owner: MaxInitializer,
) {
    suspend fun run() {
        owner.services.sessionManager.initIfNeeded(
            owner.amazonRewardedSlotId,
            owner.rewardedPostAdUnitId,
            owner.rewardedPreAdUnitId
        )
        owner.services.sessionManager.load()
    }
}
