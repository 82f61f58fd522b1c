/*
 * Emits a value into a MutableSharedFlow using the coroutine calling convention. It returns the
 * COROUTINE_SUSPENDED marker when emit suspends, and Unit once emit has completed.
 */
package pellevan.saykit.core;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.MutableSharedFlow;

public abstract class FlowEmitter {
    public static final Object emitSuspending(MutableSharedFlow mutableSharedFlow, Object value, Continuation continuation) {
        Object result = mutableSharedFlow.emit(value, continuation);
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
