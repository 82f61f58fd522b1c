/*
 * Opens a web shop URL and waits for the user to come back with a deep-link result. It waits until
 * the activity is resumed, then marks the controller as waiting for a WebShopResult under its
 * mutex. It opens the shop on the shop service's dispatcher and waits for the activity to leave
 * and then return to the foreground. Finally it takes whatever deep link the controller holds at
 * that point. Any failure other than cancellation yields NoDeepLink, and finishWebShop runs on
 * every exit.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class ShowWebShopCoroutine(
    private val controller: DeepLinkController,
    private val url: String
) {
    suspend operator fun invoke(): DeepLinkResult {
        controller.services.logger.i("SayPayPurchaseUiController", "showWebShop", "url=$url")
        try {
            controller.services.activityFetcher.resumedState.awaitResumed()
            // Clearing the earlier link here means only a link that arrives after this step can be
            // returned.
            controller.mutex.withLock {
                controller.deepLink = null
                controller.waitingFor = WebShopResult::class
            }
            val shopService = controller.services.shopService
            withContext(shopService.services.dispatcherProvider.dispatcher.value) {
                shopService.openWebShop(url)
            }
            // Wait until the activity leaves the foreground, then until it comes back
            controller.services.activityFetcher.resumedState.first { !it }
            controller.services.activityFetcher.resumedState.awaitResumed()
            controller.services.logger.i("SayPayPurchaseUiController", "showWebShop", "Activity resumed")
            // The link is read and reset in one locked step, so the next call starts with no
            // leftover link.
            val deepLink = controller.mutex.withLock {
                controller.deepLink.also {
                    controller.deepLink = null
                    controller.waitingFor = null
                    controller.services.logger.i("SayPayPurchaseUiController", "getWaitedDeepLink", "Deeplink received: $it")
                }
            }
            // Any stored link that is not a WebShopResult counts as no deep link.
            return when (deepLink) {
                is WebShopResult -> DeepLinkMapper.map(deepLink)
                else -> NoDeepLink
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that the catch-all below does not swallow it.
            throw e
        } catch (_: Exception) {
            return NoDeepLink
        } finally {
            controller.finishWebShop()
        }
    }
}
