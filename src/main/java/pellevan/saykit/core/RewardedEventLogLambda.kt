/*
 * Writes each loader event to the owner's logger, tagged with the owner's log tag.
 */
package pellevan.saykit.core

internal class RewardedEventLogLambda(
    private val owner: RewardedPostBiddingLoader,
) : suspend (LoaderEvent) -> Unit {

    override suspend fun invoke(event: LoaderEvent) {
        owner.services.logger.log("[${owner.logTag}][event] $event")
    }
}
