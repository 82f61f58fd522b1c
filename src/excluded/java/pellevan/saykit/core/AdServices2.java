/*
 * Declares only getters, with no behavior or defaults, so each implementer decides how these
 * services are built and shared.
 */
package pellevan.saykit.core;

import kotlinx.coroutines.CoroutineScope;

import pellevan.shared.platform.CurrentDuration;

/**
 * Accessor-only view of the ad, session, config and networking services.
 */
public interface AdServices2 {
    AdStore getAdStore();

    AdEvents getAdEvents();

    AdConfig getAdConfig();

    SessionStore getSessionStore();

    RemoteConfig getRemoteConfig();

    Logger getLogger();

    /**
     * Coroutines launched in this scope end when the scope is cancelled.
     */
    CoroutineScope getScope();

    NetworkClient getNetworkClient();

    NotificationConfig getDispatchers();

    AdRepository getPrivacyStore();

    CurrentDuration getCurrentDuration();
}
