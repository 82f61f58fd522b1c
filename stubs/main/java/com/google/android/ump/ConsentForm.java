// Stand-in for Google's User Messaging Platform (com.google.android.ump:user-messaging-platform),
// which Maven Central does not serve. Only the members the SDK calls.
package com.google.android.ump;

import android.app.Activity;

/** A consent form; this stand-in's form is dismissed at once, with no error. */
public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
