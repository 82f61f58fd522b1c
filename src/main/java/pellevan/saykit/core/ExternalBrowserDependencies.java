/*
 * Bundles a logger, analytics, a crash reporter and an Android Context behind one dependency
 * interface.
 */
package pellevan.saykit.core;

import android.content.Context;

public interface ExternalBrowserDependencies {
    Logger getLogger();
    EventLogger getAnalytics();
    ErrorReporter getCrashReporter();
    Context getContext();
}
