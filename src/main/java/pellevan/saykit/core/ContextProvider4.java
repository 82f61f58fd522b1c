/*
 * Interface for the logger, analytics, error reporter and Android context a component needs.
 */
package pellevan.saykit.core;

import android.content.Context;

public interface ContextProvider4 {
    Logger getLogger();
    EventLogger getAnalytics();
    ErrorReporter getCrashReporter();
    Context getContext();
}
