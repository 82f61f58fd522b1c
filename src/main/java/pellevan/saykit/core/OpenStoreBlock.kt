/*
 * Returns a coroutine block that passes the trimOrNullIfBlank-processed link to the viewModel's
 * openStore.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope
import pellevan.saykit.feature.offerwall.OfferwallActivity
import pellevan.shared.util.trimOrNullIfBlank

internal fun OfferwallActivity.openStoreBlock(link: String): suspend CoroutineScope.() -> Unit = {
    viewModel.openStore(link.trimOrNullIfBlank)
}
