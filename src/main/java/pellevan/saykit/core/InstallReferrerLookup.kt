/*
 * A suspend lambda that waits for the install provider, then passes the result and the time since
 * startTime to processResult.
 */
package pellevan.saykit.core

import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

class InstallReferrerLookup(
    private val owner: InstallReferrerManager,
    private val wasLoaded: MutableStateFlow<Boolean>,
    private val startTime: Duration
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = owner.installProvider.install()
        // Set before processResult runs, and never set if install() throws.
        wasLoaded.value = true
        val elapsed = owner.timeDiffer.getDiff(startTime)
        owner.processResult(result, elapsed)
    }
}
