/*
 * Wraps a downstream collector and forwards only false values, casting each emitted value to
 * Boolean.
 */
package pellevan.saykit.core

import kotlinx.coroutines.flow.FlowCollector

internal class TruthyFilterCollector<T>(
    private val downstream: FlowCollector<T>,
) : FlowCollector<T> {
    // Only false values are passed on
    override suspend fun emit(value: T) {
        if (!(value as Boolean)) {
            downstream.emit(value)
        }
    }
}
