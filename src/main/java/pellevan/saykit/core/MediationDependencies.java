/*
 * Exposes, as getters, the Android context, coroutine scope, device ids, country code, event
 * tracking, Amazon ads and ad impression streams.
 */
package pellevan.saykit.core;

import android.content.Context;

import kotlinx.coroutines.CoroutineScope;

/** MaxInitializer's view of the container (AppContext implements it). */
public interface MediationDependencies {
    Context getContext();

    EventTracker getAnalytics();

    DeviceIds getDeviceIdProvider();

    CountryCodeImpl getCountryCode();

    AmazonAdManager getAdsService();

    AdImpressionStreams getAdImpressions();

    MediationInterstitialLoader getInterstitialLoader();

    /**
     * This getter returns the rewarded loader, through which mediation reads rewarded impressions
     * and readiness.
     */
    MediationRewardedLoader getSessionManager();

    CoroutineScope getScope();
}
