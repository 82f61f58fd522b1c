/*
 * Coroutine body that passes its source event and amount to ImpressionLogManager.recordImpression.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope

internal class RecordImpressionLambda(
    private val source: ImpressionEvent,
    private val amount: Float
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        ImpressionLogManager.recordImpression(source, amount)
    }
}
