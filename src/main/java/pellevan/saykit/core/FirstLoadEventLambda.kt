/*
 * Suspend block that waits for the first value from the interstitial loader's loadEvents flow,
 * returns it, and then stops collecting.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

internal class FirstLoadEventLambda(
    private val owner: InterstitialPresenter
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return owner.host.interstitialLoader.loadEvents.first()
    }
}
