/*
 * Opens a catalogue web page full screen and reports when it is shown and hidden. init,
 * setEventCallback and setShownCallback write volatile fields of the object. show adds the
 * placement and params to the page URL and starts CatalogueActivity in a new task. The activity
 * reads cacheDisabled and shownCallback back from the object, reports the placement when first
 * created and reports null when it finishes.
 */
package pellevan.shared.platform

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import okhttp3.HttpUrl.Companion.toHttpUrl
import pellevan.saykit.core.ServiceLocator
import pellevan.shared.R

/**
 * The catalogue: the studio's web page of its games, shown full screen by [CatalogueActivity]. Its page
 * address is set once by [init]; each [show] opens it for a placement.
 */
object CatalogueManager {
    fun interface EventCallback {
        fun onEvent(event: String, placement: String?)
    }

    /** Told the placement when the catalogue is shown, and null when it is hidden. */
    fun interface ShownCallback {
        fun onShown(placement: String?)
    }

    /**
     * Volatile because setters may run on any thread while the activity reads the values on the
     * main thread.
     */
    @Volatile
    private var eventCallback: EventCallback? = null

    @Volatile
    internal var shownCallback: ShownCallback? = null

    @Volatile
    private var url: String? = null

    @Volatile
    internal var cacheDisabled = false

    fun setEventCallback(callback: EventCallback) {
        eventCallback = callback
    }

    fun setShownCallback(callback: ShownCallback) {
        shownCallback = callback
    }

    fun init(url: String, cacheDisabled: Boolean) {
        this.url = url
        this.cacheDisabled = cacheDisabled
    }

    /** Opens the page with the placement and the game's params as query values; nothing before [init]. */
    fun show(placement: String?, params: String?) {
        // Returns early before init. If url is set but not a valid http or https URL, toHttpUrl
        // throws. For example, a base without a query, placement "menu" and null params gives one
        // query value, placement=menu, and the params value is left out; values are encoded.
        val page = (url ?: return).toHttpUrl().newBuilder()
            .apply { placement?.let { addQueryParameter("placement", it) } }
            .apply { params?.let { addQueryParameter("params", it) } }
            .build()
        val context = ServiceLocator.appContext.context
        // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // the screen.
        context.startActivity(
            Intent(context, CatalogueActivity::class.java)
                .putExtra(CatalogueActivity.EXTRA_URL, page.toString())
                .putExtra(CatalogueActivity.EXTRA_PLACEMENT, placement)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}

/** The catalogue screen (layout `sg_catalogue`): the page, a progress, an error with reload, and close. */
class CatalogueActivity : AppCompatActivity() {
    lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sg_catalogue)
        val progress = findViewById<View>(R.id.sg_progress)!!
        val error = findViewById<View>(R.id.sg_error_container)!!
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // Read when the screen is created, so a later init affects only the next showing.
        webView.settings.cacheMode = if (CatalogueManager.cacheDisabled) WebSettings.LOAD_NO_CACHE else WebSettings.LOAD_DEFAULT
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                progress.visibility = View.GONE
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, e: WebResourceError) {
                // Only a failed main page shows the error panel; failures of images or scripts
                // leave the page in place.
                if (request.isForMainFrame) {
                    progress.visibility = View.GONE
                    error.visibility = View.VISIBLE
                }
            }
        }
        findViewById<ViewGroup>(R.id.sg_web_view_container)!!.addView(webView)
        findViewById<View>(R.id.sg_close_button)!!.setOnClickListener { finish() }
        // Hides the error panel and shows the progress before reloading, for the case where the
        // page fails again.
        findViewById<View>(R.id.sg_reload_button)!!.setOnClickListener {
            error.visibility = View.GONE
            progress.visibility = View.VISIBLE
            webView.reload()
        }
        webView.loadUrl(intent.getStringExtra(EXTRA_URL)!!)
        // No saved state only on first creation, so recreation after a configuration change does
        // not report a second showing.
        if (savedInstanceState == null) {
            // A missing placement is reported as an empty string, because null is how hiding is
            // reported.
            CatalogueManager.shownCallback?.onShown(intent.getStringExtra(EXTRA_PLACEMENT).orEmpty())
        }
    }

    override fun onDestroy() {
        // isFinishing is false when the activity is destroyed only to be recreated, so hiding is
        // reported only on a real close.
        if (isFinishing) CatalogueManager.shownCallback?.onShown(null)
        webView.destroy()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_PLACEMENT = "placement"
    }
}
