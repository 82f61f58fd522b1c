/*
 * Declares getters for a coroutine scope, preference storage, shared preferences, analytics, a
 * logger, an event tracker, error reporting, the current date and time, a session id source and an
 * app session provider.
 */
package pellevan.saykit.core;

import android.content.SharedPreferences;

import kotlinx.coroutines.CoroutineScope;

import pellevan.shared.common.CurrentDateTime;

public interface CrashTrackerDependencies {
    CoroutineScope getCoroutineScope();

    PrefsStore getPrefsStore();

    Analytics getAnalytics();

    SharedPreferences getSharedPreferences();

    Logger getLogger();

    EventLogger getTracker();

    ErrorReporter getErrorReporter();

    CurrentDateTime getCurrentDateTime();

    SessionIdSource getSessionIdSource();

    AppSessionProviderImpl getAppSessionProvider();
}
