/*
 * Suspend block run in a coroutine scope that hands the holder's form to the controller's load and
 * returns whatever that call yields.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope

internal class ConsentLoadLambda(
    private val controller: ConsentController,
    private val holder: GoogleConsentForm
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return controller.load(holder.form)
    }
}
