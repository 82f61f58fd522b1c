/*
 * Suspend block that emits one Unit into the owner's adEventFlow each time it is invoked.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope

internal class EmitUnitLambda(
    private val owner: LiveUpdatesManager
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.adEventFlow.emit(Unit)
    }
}
