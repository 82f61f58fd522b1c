package pellevan.saykit.core

import android.os.Looper
import android.webkit.WebSettings
import kotlinx.coroutines.Job
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pellevan.saykit.SayKit
import pellevan.saykit.SayKitSayCatalogShownCallback
import pellevan.shared.platform.CatalogueActivity
import java.util.concurrent.CopyOnWriteArrayList

class CatalogueTest : BackendTest() {
    /** Waits for [job], running the main thread's work meanwhile. */
    private fun await(job: Job) {
        while (!job.isCompleted) shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theGameShowsTheCatalogueAndTracksAnOffer() {
        val seen = CopyOnWriteArrayList<String>()
        val callback = object : SayKitSayCatalogShownCallback {
            override fun saykitsaycatalogonshown(placement: String) { seen += "shown $placement" }
            override fun saykitsaycatalogonhidden() { seen += "hidden" }
            override fun invoke(catalogId: String) = Unit
        }
        await(SayKit.initializeCatalogue())
        await(SayKit.showCatalogue("menu", "{}", callback))
        val started = shadowOf(context).nextStartedActivity
        val url = started.getStringExtra(CatalogueActivity.EXTRA_URL)!!.toHttpUrl()
        assertEquals(listOf("catalogue-cdn.example", "menu", "1"), listOf(url.host, url.queryParameter("placement"), url.queryParameter("disable_say_catalogue_cache")))
        val screen = Robolectric.buildActivity(CatalogueActivity::class.java, started).setup()
        assertEquals(url.toString(), shadowOf(screen.get().webView).lastLoadedUrl)
        assertEquals(WebSettings.LOAD_NO_CACHE, screen.get().webView.settings.cacheMode)
        screen.get().finish()
        screen.destroy()
        while (seen.size < 2) Thread.sleep(10)
        assertEquals(listOf("shown menu", "hidden"), seen)
        await(SayKit.trackOffer("menu"))
        val offer = backend.offers.single().requestUrl!!
        assertEquals(listOf("offer", "menu"), listOf(offer.queryParameter("event"), offer.queryParameter("source_type")))
    }

    @Test
    fun aFailedOfferTrackingIsReportedNotThrown() {
        backend.routes["/api/v1/track"] = { MockResponse().setResponseCode(500) }
        await(SayKit.trackOffer(null))
        assertTrue(backend.awaitEvent("sk_exception")["extra"].asString.startsWith("[SayCatalogueManager][sendRequest] url=https://catalog-api.example/api/v1/track?"))
    }
}
