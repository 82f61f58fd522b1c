/*
 * Declares getters for eight shared services, from session and storage managers to a
 * kotlinx.coroutines scope, so callers reach them through one interface without seeing its
 * implementation.
 */
package pellevan.saykit.core;

import kotlinx.coroutines.CoroutineScope;

/**
 * Getters for the services an app-level component exposes.
 */
public interface AppServices2 {
    SessionManager getSessionManager();

    Logger getLogger();

    EventLogger getEventLogger();

    ConfigProvider getConfigProvider();

    CoroutineScope getCoroutineScope();

    StorageManager getStorageManager();

    AnalyticsManager getAnalyticsManager();

    MediationInitializer getMediationInitializer();
}
