/*
 * Presents a MutableStateFlow as a plain Flow, forwarding each collection to it with the collector
 * wrapped in a FlowCollectorAdapter.
 */
package pellevan.saykit.core;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class FlowWrapper implements Flow {
   public final Flow flow;

   public FlowWrapper(MutableStateFlow flow) {
      this.flow = flow;
   }

   @Override
   public final Object collect(FlowCollector collector, Continuation continuation) {
      Object result = this.flow.collect(new FlowCollectorAdapter(collector), continuation);
      // Passes the suspension marker through so the caller suspends; otherwise collection has
      // finished and Unit is returned.
      return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
   }
}
