/*
 * Flow collector that forwards to the downstream collector only the results whose kind is exactly
 * "rew_load" and silently drops all others.
 */
package pellevan.saykit.core

import kotlinx.coroutines.flow.FlowCollector

internal class RewardedLoadFilter(
    private val downstream: FlowCollector<RequestResult>
) : FlowCollector<RequestResult> {
    override suspend fun emit(value: RequestResult) {
        if (value.kind != "rew_load") {
            return
        }
        downstream.emit(value)
    }
}
