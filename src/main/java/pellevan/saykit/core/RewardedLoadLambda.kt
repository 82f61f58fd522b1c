/*
 * Starts the next rewarded ad load: it waits for the unit's delayMillis, calls checkIsActive, sets
 * the coefficient as an extra parameter and then calls loadAd.
 */
package pellevan.saykit.core

import com.applovin.mediation.ads.MaxRewardedAd
import kotlinx.coroutines.delay
import pellevan.shared.util.asString
import pellevan.shared.util.checkIsActive

internal class RewardedLoadLambda(
    private val owner: AdRewardedLoader,
    private val unit: AdLoader,
    private val rewardedAd: MaxRewardedAd,
    private val coefficient: Float?,
) {
    suspend fun run() {
        owner.logger.log("[AdRewardedLoader][loadNext] Applying delay ${unit.delayMillis} before next load")
        delay(unit.delayMillis)
        checkIsActive()
        rewardedAd.setExtraParameter(
            "jC7Fp",
            coefficient?.asString
        )
        rewardedAd.loadAd()
    }
}
