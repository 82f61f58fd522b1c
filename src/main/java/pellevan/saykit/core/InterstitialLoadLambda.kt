/*
 * Builds a suspend block that passes the initializer's Amazon slot ID and three interstitial ad
 * unit IDs to the interstitial loader's initIfNeeded, then calls load.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope

internal fun interstitialLoadLambda(
    input: MaxInitializer,
): suspend CoroutineScope.() -> Unit = {
    input.dependencies.interstitialLoader().initIfNeeded(
        amazonSlotId = input.amazonInterSlotId,
        postAdUnitId = input.interstitialPostAdUnitId,
        preAdUnitId = input.interstitialPreAdUnitId,
        liteAdUnitId = input.interstitialLiteAdUnitId,
    )
    input.dependencies.interstitialLoader().load()
}
