package pellevan.saykit.core;

import com.android.installreferrer.api.InstallReferrerStateListener;

import pellevan.saykit.core.jvm.Result;

import kotlinx.coroutines.CancellableContinuationImpl;

/**
 * Bridges install referrer callbacks to a coroutine, resuming it with an integer response code.
 */
public final class InstallReferrerCallback implements InstallReferrerStateListener {

    public final CancellableContinuationImpl continuation;

    public InstallReferrerCallback(CancellableContinuationImpl cancellableContinuation) {
        this.continuation = cancellableContinuation;
    }

    @Override
    public final void onInstallReferrerServiceDisconnected() {
        CancellableContinuationImpl cancellableContinuation = this.continuation;
        // -1 matches the referrer client's SERVICE_DISCONNECTED code, so callers see one kind of
        // code for both paths.
        Integer num = -1;
        if (!cancellableContinuation.isActive()) {
            return;
        }
        Result.Companion companion = Result.Companion;
        cancellableContinuation.resumeWith(Result.constructor_impl(num));
    }

    @Override
    public final void onInstallReferrerSetupFinished(int i) {
        Integer valueOf = Integer.valueOf(i);
        CancellableContinuationImpl cancellableContinuation = this.continuation;
        Integer num = valueOf;
        // Only the first callback resumes; later ones, and any after cancellation, are dropped.
        if (!cancellableContinuation.isActive()) {
            return;
        }
        Result.Companion companion = Result.Companion;
        cancellableContinuation.resumeWith(Result.constructor_impl(num));
    }
}
