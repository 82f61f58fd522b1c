package pellevan.saykit.core;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;

/** Makes the UMP dismiss listener for a suspended call (Kotlin cannot name the continuation's class). */
final class ConsentListeners {
    private ConsentListeners() {
    }

    static ConsentFormListener dismissListener(CancellableContinuation<?> continuation) {
        return new ConsentFormListener((CancellableContinuationImpl) continuation);
    }
}
