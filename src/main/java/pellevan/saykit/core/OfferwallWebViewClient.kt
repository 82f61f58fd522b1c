/*
 * Passes WebView page events on to the offerwall activity's view model: a finished page moves a
 * content state to loaded, and a load error is reported with its description.
 */
package pellevan.saykit.core

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import pellevan.saykit.feature.offerwall.OfferwallActivity
import pellevan.shared.util.trimOrNullIfBlank

internal class OfferwallWebViewClient(
    private val activity: OfferwallActivity
) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String?) {
        val viewModel = activity.viewModel
        val state = viewModel.state.value
        // Only a content state is replaced, so a page that finishes in any other state leaves the
        // state as it is.
        if (state is OfferwallContentState) {
            viewModel.logger.i("[OfferwallViewModel][loadSuccess]")
            viewModel.state.value = OfferwallLoadedState()
        }
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        val description = error.description?.toString()
        val viewModel = activity.viewModel
        viewModel.onLoadError(description.trimOrNullIfBlank)
    }
}
