/*
 * Shows the fullscreen overlay for the next ad of a multi-ad set, doing nothing if multiAdInfo or
 * pendingAds is null; both async tasks start before either is awaited, so they run concurrently.
 */
package pellevan.saykit.core

import android.app.Activity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class ChainOverlayLambda(private val adInfo: AdInfo, private val owner: InterstitialPresenter) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val multiAdInfo = this.adInfo.multiAdInfo ?: return
        // Index 0 is passed on as 1, with pendingAds.size as the total.
        val index = multiAdInfo.index + 1
        val pendingAds = this.owner.pendingAds ?: return
        val adCount = pendingAds.size
        val activityDeferred = scope.async(block = LoadPrimaryLambda(this.owner))
        val waitDeferred = scope.async(block = FirstLoadEventLambda(this.owner))
        waitDeferred.await()
        val activity = activityDeferred.await() as Activity
        this.owner.host.fullscreenController.showOverlay(activity, index, adCount)
    }
}
