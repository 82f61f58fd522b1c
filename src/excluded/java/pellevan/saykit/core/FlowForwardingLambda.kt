/*
 * Collects the held flow into the given collector, wrapped in a ForwardingCollector, whenever
 * invoked.
 */
package pellevan.saykit.core

import kotlinx.coroutines.flow.FlowCollector

internal class FlowForwardingLambda(
    private val flow: SourceFlow
) : suspend (FlowCollector<Any?>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Any?>) {
        flow.collect(ForwardingCollector(collector))
    }
}
