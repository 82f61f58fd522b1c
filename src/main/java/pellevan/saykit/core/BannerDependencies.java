/*
 * Lists the services a banner manager gets from the container: config, analytics, billing, error
 * reporting, no-fill state, live updates, timing, scope and the presenter.
 */
package pellevan.saykit.core;

import kotlinx.coroutines.CoroutineScope;
import pellevan.shared.common.CurrentDateTime;
import pellevan.shared.platform.CurrentDuration;

/** What BannerAdManager (the BannerController) works with. */
public interface BannerDependencies {
    AppContext getJsonProvider();

    ErrorReporterImpl getErrorReporter();

    EventTracker getAnalytics();

    BillingImpl getPremiumState();

    BannerEventSource getBannerComponent();

    /**
     * These three are all typed AdBannerNoFillTracker, so the compiler will not catch one passed
     * for another.
     */
    AdBannerNoFillTracker getNoFillState();

    AdBannerNoFillTracker getNoFillTracker();

    AdBannerNoFillTracker getBannerReadiness();

    BannerLiveUpdates getLiveUpdates();

    CurrentDateTime getCurrentDateTime();

    ConfigHolderImpl getConfigHolder();

    ImpressionTimer getImpressionTimer();

    CoroutineScope getScope();

    CurrentDuration getCurrentDuration();

    BannerPresenter getBannerPresenter();
}
