/*
 * Tests against a fake backend that ad events reach the live ping. An interstitial load sends a
 * ping carrying kind, payload, load time and count, and the floors in the reply are applied and
 * logged as an event. A banner impression sends a ping of kind imp_bnr.
 */
package pellevan.saykit.core

import com.applovin.mediation.MaxAdFormat
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import pellevan.saykit.stubs.fakeMaxAd
import kotlin.time.Duration.Companion.seconds

class AdLiveUpdatesTest : BackendTest() {
    @Test
    fun anInterstitialLoadIsPingedAndTheReplySetsTheFloors() = runBlocking {
        // The reply is set before the event, so the ping triggered by the load receives it.
        backend.ping = """{"ads_settings":{"interstitial_floor":[2.5]}}"""
        val manager = app.liveUpdatesManager
        // Waits up to 5 s until something collects adEventFlow, so the event is not emitted before
        // anyone listens.
        withTimeout(5000) { manager.adEventFlow.subscriptionCount.first { it > 0 } }
        val ad = AdInfo(AdData(fakeMaxAd("inter", MaxAdFormat.INTERSTITIAL)), PostBidding, 1.seconds, 3.seconds, payload = "srv")
        manager.onVideoAdLoaded(AdType.Interstitial, ad, false, 4, 1, null)

        assertEquals("""{"interstitial_floor":[2.5]}""", backend.awaitEvent("sk_floor_state")["extra2"].asString)
        assertEquals(listOf(2.5f), app.loaderConfig.interstitialFloors)
        // takeRequest blocks for each next request, and requests to other paths are skipped until
        // the first ping.
        val url = generateSequence { backend.server.takeRequest() }.first { it.path!!.startsWith("/live/ping") }.requestUrl!!
        // payload and lc echo the "srv" and the 4 passed above.
        assertEquals(listOf("int_load", "srv", "2", "4"), listOf("kind", "payload", "load_time", "lc").map { url.queryParameter(it) })
    }

    @Test
    fun aBannerImpressionIsPinged() = runBlocking {
        val manager = app.liveUpdatesManager
        withTimeout(5000) { manager.adEventFlow.subscriptionCount.first { it > 0 } }
        manager.bannerAdImpression(emptyList(), AdType.Banner)

        val url = generateSequence { backend.server.takeRequest() }.first { it.path!!.startsWith("/live/ping") }.requestUrl!!
        assertEquals("imp_bnr", url.queryParameter("kind"))
    }
}
