/*
 * Requires every implementer to supply all nine services through plain getters, with no defaults.
 */
package pellevan.saykit.core;

import kotlinx.coroutines.CoroutineScope;

/**
 * Accessor-only view of the services a component must provide.
 */
public interface AppComponent3 {
    /**
     * Coroutines launched here are cancelled along with this scope.
     */
    CoroutineScope getCoroutineScope();
    SessionRepository getSessionRepository();
    ConfigRepository getConfigRepository();
    Logger getLogger();
    EventLogger getAnalytics();
    SettingsProvider getSettingsProvider();
    NotificationConfig getDispatchers();
    ErrorReporter getCrashReporter();
    HttpClient getHttpClient();
}
