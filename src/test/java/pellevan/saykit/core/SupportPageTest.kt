/*
 * Robolectric tests of the support page: the facade starting SupportPageActivity with a request
 * id, the page loading a site URL built from that id, and how SupportPageWebClient switches views
 * and routes links. Each test installs a started AppContext in ServiceLocator before anything else
 * runs, then page() builds the activity and idles the main looper so that its posted work has run
 * before the assertions.
 */
package pellevan.saykit.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pellevan.saykit.SayKit
import pellevan.saykit.feature.support_page.SupportPageActivity

@RunWith(RobolectricTestRunner::class)
class SupportPageTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test method, because JUnit makes a new instance per test, so each test
     * gets a fresh container with its activity tracker started.
     */
    init {
        ServiceLocator.appContext = AppContext(app).apply { activityTracker().start() }
    }

    /**
     * The request id "r 1" holds a space so that the URL-encoding shows up in the loaded URL.
     */
    private fun page() = Robolectric.buildActivity(
        SupportPageActivity::class.java, Intent(app, SupportPageActivity::class.java).putExtra("ARG_REQUEST_ID", "r 1"),
    ).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * A main-frame GET request with a gesture and no headers, where only the URL varies.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun facadeOpensThePageWhichLoadsTheSupportSite() {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Idling the main looper lets any start the facade posted reach the game activity before
        // nextStartedActivity is read.
        SayKit.openSupportPage("r 1", null)
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(game).nextStartedActivity
        assertEquals(SupportPageActivity::class.java.name, started.component?.className)
        assertEquals("r 1", started.getStringExtra("ARG_REQUEST_ID"))
        assertFalse(started.hasExtra("ARG_EXTRA"))
        val binding = page().binding
        // The space in the request id is encoded as %20 in the token query parameter.
        assertEquals("https://studio.example/gamesupport?token=r%201", shadowOf(binding.webView).lastLoadedUrl)
        assertEquals(View.VISIBLE, binding.loading.visibility)
    }

    @Test
    fun finishedPageShowsCloseAndAnErrorHidesThePage() {
        val activity = page()
        val binding = activity.binding
        val client = SupportPageWebClient(activity)
        client.onPageFinished(binding.webView, null)
        assertEquals(View.GONE, binding.loading.visibility)
        assertEquals(View.VISIBLE, binding.buttonClose.visibility)
        client.onReceivedError(binding.webView, null, null)
        assertEquals(View.VISIBLE, binding.error.visibility)
        assertEquals(View.GONE, binding.webView.visibility)
        assertEquals(View.GONE, binding.buttonClose.visibility)
        // performClick runs the listener even though the button is gone, so closing still finishes
        // the activity.
        binding.buttonClose.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun onlyTheVendorHostStaysInside() {
        val activity = page()
        val client = SupportPageWebClient(activity)
        // A false result lets the WebView load the vendor host itself, so no activity is started;
        // a true result means the client handled the link by starting an external ACTION_VIEW
        // intent.
        assertFalse(client.shouldOverrideUrlLoading(activity.binding.webView, request("https://vendor.example/a")))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(client.shouldOverrideUrlLoading(activity.binding.webView, request("https://other.example/b")))
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://other.example/b", opened.dataString)
    }
}
