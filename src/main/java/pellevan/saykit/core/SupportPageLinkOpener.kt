/*
 * Opens a web view request's URL in the support page's chromeTabs when invoked as a suspend
 * function of a scope. runCatching swallows any exception thrown by the open.
 */
package pellevan.saykit.core

import android.webkit.WebResourceRequest
import kotlinx.coroutines.CoroutineScope
import pellevan.saykit.feature.support_page.SupportPageActivity

internal class SupportPageLinkOpener(
    private val activity: SupportPageActivity,
    private val request: WebResourceRequest,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is not used; invoking this simply calls open.
     */
    override suspend fun invoke(scope: CoroutineScope) = open()

    suspend fun open() {
        runCatching {
            activity.chromeTabs.open(request.url.toString())
        }
    }
}
