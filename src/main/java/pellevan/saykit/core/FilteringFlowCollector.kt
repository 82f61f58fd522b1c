/*
 * Passes false values on to the wrapped collector, dropping true ones.
 */
package pellevan.saykit.core

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards only `false` values to [downstream].
 */
internal class FilteringFlowCollector(private val downstream: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The cast throws on null or non-Boolean values.
        if (!(value as Boolean)) {
            downstream.emit(value)
        }
    }
}
