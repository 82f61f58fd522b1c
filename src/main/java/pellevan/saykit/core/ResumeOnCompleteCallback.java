/*
 * A callback that resumes a suspended coroutine with Unit when it is invoked. It does nothing once
 * the continuation is no longer active.
 */
package pellevan.saykit.core;

import pellevan.saykit.core.jvm.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class ResumeOnCompleteCallback implements Function1 {

    public final CancellableContinuationImpl continuation;

    public ResumeOnCompleteCallback(CancellableContinuationImpl cancellableContinuation) {
        this.continuation = cancellableContinuation;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument is cast to Void and then ignored. Only the fact that a call happened
        // matters.
        Void result = (Void) obj;
        CancellableContinuationImpl cancellableContinuation = this.continuation;
        Unit unit = Unit.INSTANCE;
        // Returning early keeps an already-resumed or cancelled continuation from being resumed
        // again, which would throw.
        if (!cancellableContinuation.isActive()) {
            return unit;
        }
        cancellableContinuation.resumeWith(Result.constructor_impl(unit));
        return unit;
    }
}
