package pellevan.saykit.core;

import kotlinx.coroutines.CoroutineScope;

/** What the in-play manager (DelegatingInPlayAdManager) works with. */
public interface AdManagerComponent {
    LogSink getLogger();

    CoroutineScope getScope();

    MaxInitializer getMaxInitializer();

    EventLogger getAnalytics();

    SettingsProvider getSettingsProvider();

    AdBridge getAdBridge();

    /** The in-play controller (its events) and the premium state, as AdManager reads them. */
    AdInPlayController getAdInPlayController();

    BillingImpl getPremiumState();
}
