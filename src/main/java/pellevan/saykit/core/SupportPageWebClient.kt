/*
 * Keeps the support page's WebView on a single host and switches the activity's loading, error and
 * close views as pages start, finish or fail, calling refreshUi after each change.
 */
package pellevan.saykit.core

import android.graphics.Bitmap
import android.view.View
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import pellevan.saykit.feature.support_page.SupportPageActivity

class SupportPageWebClient(
    val activity: SupportPageActivity,
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // Only an exact host match stays in the WebView. Other hosts, including subdomains, go to
        // SupportPageLinkOpener on the activity's lifecycle scope, and returning true cancels the
        // WebView load.
        if (request.url.host == "vendor.example") {
            return false // Load in the WebView
        } else {
            activity.lifecycleScope.launch(block = SupportPageLinkOpener(activity, request))
            return true
        }
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        activity.refreshUi()

        // A new load after an error hides the error view and shows the loading view again.
        if (activity.binding.error.visibility == View.VISIBLE) {
            activity.binding.error.visibility = View.GONE
            activity.binding.loading.visibility = View.VISIBLE
        }
    }

    override fun onPageFinished(view: WebView, url: String?) {
        activity.binding.loading.visibility = View.GONE

        // The close button appears only if no error was reported for this load.
        if (activity.binding.error.visibility != View.VISIBLE) {
            activity.binding.buttonClose.visibility = View.VISIBLE
        }

        activity.refreshUi()
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest?, error: WebResourceError?) {
        activity.binding.error.visibility = View.VISIBLE
        activity.binding.loading.visibility = View.GONE
        activity.binding.buttonClose.visibility = View.GONE

        activity.refreshUi()
    }

    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        activity.handleRenderProcessGone()
        // Returning true reports the render crash as handled, so the system does not end the app
        // process.
        return true
    }
}
