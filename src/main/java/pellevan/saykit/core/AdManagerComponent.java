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

    /** The in-play controller (its events) and the premium state, as AdManager reads them. */
    AdInPlayController getAdInPlayController();

    BillingImpl getPremiumState();

    /** The mediation configurator, which starts the in-play ads once MAX is up. */
    default MaxInitializer getMaxInitializer() {
        return (MaxInitializer) getAdManagerProvider();
    }
}
