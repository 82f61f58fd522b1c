/*
 * Supplies logging, event tracking, the session gateway, purchases and remote config.
 */
package pellevan.saykit.core;

public interface ServicesProvider {

    LogSink getLogger();

    EventLogger getTracker();

    SessionGateway getSessionGateway();

    ChromeTabs getPurchases();

    RemoteConfigService getRemoteConfig();
}
