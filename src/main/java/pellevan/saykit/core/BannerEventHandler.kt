/*
 * Turns each BannerEvent into an analytics record or a call on the owning BannerController. The
 * public handle sorts events by subtype into private overloads. Most overloads build a JSON
 * description with BannerController helpers and pass it to the owner's event logger. Impressions
 * go back to the owner, and revenue events are emitted on the owner's paidFlow.
 */
package pellevan.saykit.core

import pellevan.saykit.SayKitAdRevenuePaidData

internal class BannerEventHandler(private val owner: BannerController) : suspend (BannerEvent) -> Unit {

    /**
     * Lets the handler be passed wherever a suspend function of BannerEvent is expected; every
     * call goes through the same dispatch as handle.
     */
    override suspend fun invoke(event: BannerEvent) = handle(event)


    suspend fun handle(event: BannerEvent) {
        // Kotlin picks the private overload from the smart-cast type, so each branch calls the
        // more specific handle rather than recursing into this one.
        when (event) {
            is BannerEvent.RequestEvent -> handle(event)
            is BannerEvent.ResponseEvent -> handle(event)
            is BannerEvent.ErrorEvent -> handle(event)
            is BannerEvent.AdLoadComparedEvent -> handle(event)
            is BannerEvent.AdImpression -> handle(event)
            is BannerEvent.AdClick -> handle(event)
            is BannerEvent.AdRevenuePaid -> handle(event)
        }
    }

    private fun handle(event: BannerEvent.RequestEvent) {
        // Fetch events are only reported while banner debugging is enabled remotely.
        if (isTrue(RemoteConfigStore.config.runtime.banner_debug)) {
            val json = BannerController.buildBidJson(
                event.adUnitId,
                event.type,
                event.floor,
                event.floorIndex,
                event.floorCoefficient,
            )
            owner.services.eventLogger.track("banner_fetch", extra = json)
        }
    }

    /**
     * Loaded banners are tracked whatever the debug setting, unlike fetches and errors. param1 is
     * the load duration cut to whole seconds, so a 1.9 s load is logged as 1.
     */
    private fun handle(event: BannerEvent.ResponseEvent) {
        owner.services.eventLogger.track(
            "banner_loaded",
            param1 = event.duration.inWholeSeconds,
            extra = BannerController.buildBannerRequestJson(
                event.adInfo,
                event.type,
                event.floor,
                event.floorIndex,
                event.floorCoefficient,
                false,
            ),
            extra2 = event.adInfo.adUnitId,
        )
    }

    private fun handle(event: BannerEvent.ErrorEvent) {
        // Errors are logged only when remote banner debugging is on and the error is not silent;
        // if either check fails, nothing is logged. The max error is turned into text inside the
        // AdJson scope.
        if (isTrue(RemoteConfigStore.config.runtime.banner_debug) && !event.error.silent) {
            val json = BannerController.buildBidJson(
                event.adUnitId,
                event.type,
                event.floor,
                event.floorIndex,
                event.floorCoefficient,
            )
            owner.services.eventLogger.track(
                "banner_error",
                param1 = event.duration.inWholeSeconds,
                extra = json,
                extra2 = with(AdJson) { event.error.maxError.asString() },
            )
        }
    }

    /**
     * Logs the comparison value together with text descriptions of the expected banner and the
     * banner actually compared.
     */
    private fun handle(event: BannerEvent.AdLoadComparedEvent) {
        owner.services.eventLogger.track(
            "banner_compare",
            param1 = event.value,
            extra = owner.describeBanner(event.correctBanner),
            extra2 = owner.describeBanner(event.banner),
        )
    }

    /**
     * Impressions are not logged here; the owner handles them, and this overload suspends only
     * because that call can.
     */
    private suspend fun handle(event: BannerEvent.AdImpression) {
        owner.onBannerImpression(event)
    }

    private fun handle(event: BannerEvent.AdClick) {
        owner.services.eventLogger.track(
            "banner_click",
            extra = BannerController.buildBannerRequestJson(
                event.ad,
                event.type,
                event.floor,
                event.floorIndex,
                event.floorCoefficient,
                false,
            ),
            extra2 = event.ad.adUnitId,
        )
    }

    /**
     * Revenue reaches subscribers of the owner's paidFlow as a SayKitAdRevenuePaidData built from
     * the ad unit id, revenue and network placement.
     */
    private suspend fun handle(event: BannerEvent.AdRevenuePaid) {
        emitEvent(
            owner.paidFlow,
            SayKitAdRevenuePaidData(
                event.adInfo.getAdUnitId(),
                event.adInfo.getRevenue(),
                event.adInfo.getNetworkPlacement(),
            )
        )
    }
}
