/*
 * Sends one live-updates request for a load event and applies the reply to the shared interactor.
 * The whole exchange runs under the interactor's mutex, so concurrent requests are handled one
 * after another, and nothing is sent while the interactor is disabled. The event's subtype decides
 * which request fields are filled. The response then flows through ad config, config, ads settings
 * and commands before a result event is emitted.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

internal class LiveUpdatesRequest(
    private val interactor: LiveUpdatesInteractor,
    private val request: LoadEvent
) {
    @Suppress("CognitiveComplexMethod")
    suspend operator fun invoke(scope: CoroutineScope) {
        // The lock is held across the network call, so a later request waits until this one's
        // response has been applied.
        interactor.mutex.withLock {
            if (!interactor.enabled) {
                return
            }
            interactor.services.logger.log("[LiveUpdates][Interactor][request] kind=${request.kind} adInfo=${request.adInfo}")
            var placementKey: AdType? = null
            var ids: List<String>? = null
            var payload: String? = null
            var coupon: String? = null
            var price: Double? = null
            var preload = false
            var replaceReason: String? = null
            // Subtypes not listed here reach else and send only adInfo and kind. Every optional
            // field stays null and preload stays false.
            when (request) {
                is BannerImpressionEvent -> {
                    placementKey = request.adType
                    ids = request.entries as List<String>?
                }

                is ImpressionRewardEvent -> {
                    payload = request.placement
                }

                is IapEvent -> {
                    placementKey = request.adType
                }

                is InterstitialLoadEvent -> {
                    payload = request.adUnit
                    price = request.price
                    // For interstitial loads, the rewarded flag is what goes into preload.
                    preload = request.rewarded
                }

                is RewardedLoadEvent -> {
                    payload = request.placement
                    preload = request.isPreload
                }

                is InterstitialImpressionEvent -> {
                    payload = request.mediationInfo
                    replaceReason = request.replacedType
                }

                else -> Unit
            }
            val req = RequestData(
                adInfo = request.adInfo,
                type = request.kind,
                placement = placementKey?.asText(),
                preload = preload,
                adUnitId = payload,
                couponCode = coupon,
                portalPrice = price,
                // The config read here gives an ads group only its name (AdGroupConfig), no timers.
                adGroups = null,
                products = ids,
                replaceReason = replaceReason,
            )
            val response = interactor.api.loadResponse(req)
            // A null response counts as failure. A false result is emitted, no config is touched,
            // and onRequestProcessed is not called.
            if (response == null) {
                interactor.events.emit(RequestResult(request.kind, false))
                return
            }
            interactor.processAdConfig(response.adConfig)
            interactor.applyConfig(response.config)
            interactor.emitAdsSettings(response.adsSettings)
            interactor.trackEvents(response.commands)
            response.payments?.also { payments ->
                if (payments.hasNotConfirmedIaps == true) {
                    interactor.services.logger.log("[LiveUpdates][Interactor][payments] Not confirmed SayPay purchase has been found")
                    interactor.events.emit(UnconfirmedPurchasesEvent)
                }
            }
            // The success result is emitted only after every response part above has been applied.
            interactor.events.emit(RequestResult(request.kind, true))
            interactor.onRequestProcessed()
        }
    }
}
