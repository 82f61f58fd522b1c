package pellevan.saykit.core

import kotlinx.coroutines.flow.FlowCollector

class FlowCollectLambda(private val source: ValueFlowSource) : suspend (FlowCollector<Any?>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>) {
        // Source values reach the given collector only through an ActivityEventCollector
        // wrapper.
        source.collect(ActivityEventCollector(collector))
    }
}
