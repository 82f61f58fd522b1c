package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

internal class LiveUpdatesRequest(
    private val interactor: LiveUpdatesInteractor,
    private val request: LoadEvent
) {
    @Suppress("CognitiveComplexMethod")
    suspend operator fun invoke(scope: CoroutineScope) {
        // The whole request, including the network call, runs while holding the interactor mutex,
        // so requests are handled one at a time.
        interactor.mutex.withLock {
            if (!interactor.enabled) {
                return
            }
            interactor.services.logger.log("[LiveUpdates][Interactor][request] kind=${request.kind} adInfo=${request.adInfo}")
            var placementKey: AdType? = null
            var ids: List<String>? = null
            var validationError: String? = null
            var coupon: String? = null
            var price: Double? = null
            var preload = false
            when (request) {
                is BannerImpressionEvent -> {
                    placementKey = request.placement
                    ids = request.ids
                }

                is CouponEvent -> {
                    coupon = request.couponCode
                    validationError = request.adUnit
                }

                is ImpressionRewardEvent -> {
                    validationError = request.signature
                }

                is IapEvent -> {
                    placementKey = request.format
                }

                is AdFormatEvent -> {
                    placementKey = request.format
                }

                is InterstitialLoadEvent -> {
                    validationError = request.adUnit
                    price = request.coef
                    preload = request.isPreload
                }

                is RewardedLoadEvent -> {
                    validationError = request.adUnit
                    preload = request.isPreload
                }

                else -> Unit
            }
            // adGroups holds the default ads group's timer periods truncated to whole seconds, for
            // example 90.7s becomes 90. Event types not matched above send only adInfo and kind,
            // with preload false.
            val req = RequestData(
                adInfo = request.adInfo,
                type = request.kind,
                placement = placementKey?.asText(),
                preload = preload,
                adUnitId = validationError,
                couponCode = coupon,
                portalPrice = price,
                adGroups = RemoteConfigManager.config.findDefaultAdsGroup()?.timers?.map { it.group.inWholeSeconds.toInt() },
                products = ids,
            )
            val response = interactor.api.loadResponse(req)
            // A null response reports failure and skips config processing and onRequestProcessed.
            if (response == null) {
                interactor.events.emit(RequestResult(request.kind, false))
                return
            }
            interactor.processAdConfig(response.adConfig)
            interactor.emitBannerFloor(response.bannerFloor)
            interactor.emitInterstitialReward(response.interstitialReward)
            interactor.emitAdGroups(response.adGroups)
            response.payments?.also { payments ->
                if (payments.hasNotConfirmedIaps == true) {
                    interactor.services.logger.log("[LiveUpdates][Interactor][payments] Not confirmed SayPay purchase has been found")
                    interactor.events.emit(ConsentEvent)
                }
            }
            // Success is reported only after every part of the response has been applied.
            interactor.events.emit(RequestResult(request.kind, true))
            interactor.onRequestProcessed()
        }
    }
}
