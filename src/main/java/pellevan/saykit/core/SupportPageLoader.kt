/*
 * Shows the spinner and web view and hides the error view, then loads the first non-null URL from
 * the view model.
 */
package pellevan.saykit.core

import android.view.View
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import pellevan.saykit.feature.support_page.SupportPageActivity

internal class SupportPageLoader(private val activity: SupportPageActivity) {

    suspend fun load() {
        val binding = activity.binding
        binding.progressBar.visibility = View.VISIBLE
        binding.errorView.visibility = View.GONE
        binding.webView.visibility = View.VISIBLE
        val viewModel = activity.viewModel
        // Null states are skipped, so load suspends until a URL is emitted and then stops
        // collecting.
        val state = viewModel.state.filterNotNull().first()
        activity.binding.webView.loadUrl(state)
    }
}
