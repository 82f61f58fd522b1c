/*
 * Bridges the consent form's dismissal callback to a suspended coroutine by resuming its
 * continuation with the reported form error.
 */
package pellevan.saykit.core;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class ConsentFormListener implements ConsentForm.OnConsentFormDismissedListener {

    public final CancellableContinuationImpl continuation;

    public ConsentFormListener(CancellableContinuationImpl continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onConsentFormDismissed(FormError formError) {
        // Resumes only while the continuation is active, so a cancelled wait or a repeated
        // dismissal is ignored instead of resuming it twice.
        if (continuation.isActive()) {
            continuation.resumeWith(formError);
        }
    }
}
