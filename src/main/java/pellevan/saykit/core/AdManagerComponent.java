package pellevan.saykit.core;

import kotlinx.coroutines.CoroutineScope;

/** What the in-play manager (DelegatingInPlayAdManager) works with. */
public interface AdManagerComponent {
    LogSink getLogger();

    CoroutineScope getScope();

    AdManagerProvider getAdManagerProvider();

    EventLogger getAnalytics();

    SettingsProvider getSettingsProvider();

    AdBridge getAdBridge();

    FlowSource getFlowSource();

    /** The in-play controller (its events), the premium state and the remote config, as AdManager reads them. */
    AdInPlayController getStorageFactory();

    BillingImpl getPremiumState();

    RemoteConfigProvider getResources();

    /** The mediation configurator, which starts the in-play ads once MAX is up. */
    default MaxInitializer getMaxInitializer() {
        return (MaxInitializer) getAdManagerProvider();
    }
}
