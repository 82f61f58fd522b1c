/*
 * Wraps one Activity, fixed at construction, and returns it unchanged through the ActivityHost
 * interface.
 */
package pellevan.saykit.core;

import android.app.Activity;

public final class ActivityHolder implements ActivityHost {
    public final Activity activity;

    public ActivityHolder(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }
}
