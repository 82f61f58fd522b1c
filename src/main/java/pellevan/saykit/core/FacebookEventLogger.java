/*
 * Sends named events, with or without a numeric value, to the Facebook App Events logger and adds
 * a version entry to each event's bundle. The constructor initializes the SDK and marks the shared
 * initializer as done before it creates the logger.
 */
package pellevan.saykit.core;

import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public final class FacebookEventLogger implements AnalyticsLogger {
    public final AppEventsLogger logger;

    public FacebookEventLogger(AppContext appComponent) {
        FacebookInitializerImpl initializer = appComponent.facebookInitializer.getValue();
        // The SDK has to be initialized before a logger can be created.
        synchronized (initializer) {
            // Runs on every construction. Holding the initializer's monitor stops two constructors
            // from initializing the SDK and setting the flag at the same time.
            FacebookSdk.sdkInitialize(initializer.contextProvider.getContext());
            initializer.initialized.setValue(Boolean.TRUE);
        }
        logger = AppEventsLogger.Companion.newLogger(appComponent.lazyContext.getValue());
    }

    public final void logEventWithValue(String eventName, double value, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        // A null bundle is replaced with a new one, and any version key already in the caller's
        // bundle is overwritten.
        bundle.putString("version", "a2");
        logger.logEvent(eventName, value, bundle);
    }

    public final void logEvent(String eventName, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("version", "a2");
        logger.logEvent(eventName, bundle);
    }
}
