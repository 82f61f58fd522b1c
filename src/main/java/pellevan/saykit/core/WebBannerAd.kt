/*
 * Wraps a loaded MaxAdView as a BannerAd, exposing its view and its event and impression flows.
 * The floor settings and extraLoad can be changed, and toString reports them.
 */
package pellevan.saykit.core

import android.view.View

import com.applovin.mediation.ads.MaxAdView

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow

internal class WebBannerAd(
    override val ad: AdImpression,
    override val events: Flow<ShownBannerEvent>,
    override val impressions: Flow<Boolean>,
    override val type: AdType,
    private val view: MaxAdView,
    private val loader: AdBannerWebLoader,
    private val job: Job,
) : BannerAd {
    override val bannerView: View = view
    /**
     * The job is cancelled before the view is destroyed.
     */
    override fun destroy() {
        loader.logger().log("[AdBannerWebLoader][destroy]")
        job.cancel()
        view.destroy()
    }
    /**
     * Floor fields start null and extraLoad starts false until they are set after construction.
     */
    override var floor: Float? = null
    override var floorCoefficient: Float? = null
    override var floorIndex: Int? = null
    override var extraLoad = false

    override fun toString(): String {
        return "AdBanner(ad=${ad.toJson()}, type=$type, floor=$floor, floorIndex=$floorIndex, floorCoefficient=$floorCoefficient, isExtraLoad=$extraLoad)"
    }
}
