/*
 * Connects the install-referrer listener callbacks to a suspended coroutine. Each callback resumes
 * the continuation with an integer response code: the setup result, or SERVICE_DISCONNECTED on
 * disconnect. A callback is ignored once the continuation is no longer active.
 */
package pellevan.saykit.core;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

import pellevan.saykit.core.jvm.Result;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class InstallReferrerCallback implements InstallReferrerStateListener {

    public final CancellableContinuationImpl continuation;

    public InstallReferrerCallback(CancellableContinuationImpl cancellableContinuation) {
        this.continuation = cancellableContinuation;
    }

    @Override
    public final void onInstallReferrerServiceDisconnected() {
        // The referrer client's own SERVICE_DISCONNECTED code, so callers see one kind of
        // code for both paths.
        if (!continuation.isActive()) {
            return;
        }
        continuation.resumeWith(Result.constructor_impl(InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED));
    }

    @Override
    public final void onInstallReferrerSetupFinished(int responseCode) {
        // Skipping an inactive continuation avoids resuming one that was already resumed or
        // cancelled, since resuming it a second time would throw.
        if (!continuation.isActive()) {
            return;
        }
        // The raw response code is passed through, and the caller compares it against the client's
        // response constants.
        continuation.resumeWith(Result.constructor_impl(responseCode));
    }
}
