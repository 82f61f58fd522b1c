/*
 * Each invocation runs one refresher step, ignoring the coroutine scope it receives.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope

internal class RefreshLoopLambda(private val refresher: StepRunner) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(arg: CoroutineScope) {
        refresher.runStep()
    }
}
