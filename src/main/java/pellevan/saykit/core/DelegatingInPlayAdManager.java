package pellevan.saykit.core;

import kotlin.NoWhenBranchMatchedException;
import kotlin.time.Duration;

import kotlinx.coroutines.CoroutineScope;

public final class DelegatingInPlayAdManager implements InPlayAdManager, AdManagerComponent, AdManagerProvider {
    public final AdManagerComponent delegate;

    public DelegatingInPlayAdManager(AppContext appContext) {
        this.delegate = appContext;
    }

    @Override
    public final LogSink getLogger() {
        return this.delegate.getLogger();
    }

    @Override
    public final CoroutineScope getScope() {
        return this.delegate.getScope();
    }

    @Override
    public final AdManagerProvider getAdManagerProvider() {
        return this.delegate.getAdManagerProvider();
    }

    /**
     * Maps each in-play ad event to one analytics event. Durations are reported in whole seconds,
     * truncated.
     */
    public final void handleAdEvent(InPlayAdEvent event) {
        // The event is logged before dispatch, including events that are never sent to analytics.
        Log2.i(this.delegate.getLogger(), "AdManagerInPlay", "onAdEvent", "event=" + event);
        if (event instanceof InPlayAdClicked) {
            EventLogger.trackLongEvent(this.delegate.getAnalytics(), "sk_inplay_click", null, null, null, 0L, 0L, 0L, 0L,
                    ((InPlayAdClicked) event).ad.toJson(false, false, null, null, null, null, null, null, null, null, null, null, null, null, null,
                    null, false, null, null, null, false).toString(), null, null, 3582);
            return;
        }
        if (event instanceof InPlayAdFailed) {
            EventLogger.trackLongEvent(this.delegate.getAnalytics(), "sk_inplay_failed", null, null, null, 0L, 0L, 0L, 0L, ((InPlayAdFailed) event).message, null, null, 3582);
            return;
        }
        if (event instanceof InPlayAdImpression) {
            InPlayAdImpression impression = (InPlayAdImpression) event;
            // The impression duration goes into a different timing argument than the loaded
            // duration.
            EventLogger.trackLongEvent(this.delegate.getAnalytics(), "sk_inplay_imp", null, null, null, 0L, impression.getSeconds(), 0L, 0L,
                    impression.ad.toJson(false, false, null, null, null, null, null, null, null, null, null, null, null, null,
                    null, null, false, null, null, null, false).toString(), null, null, 3518);
        } else if (event instanceof InPlayAdError) {
            // Cancelled errors are dropped without an analytics event.
            if (((InPlayAdError) event).error.isCancelled) {
                return;
            }
            EventLogger.trackLongEvent(this.delegate.getAnalytics(), "sk_inplay_error", null, null, null, 0L, 0L, 0L, 0L, AdJson.INSTANCE.asString(((InPlayAdError) event).error.getMaxError()), null, null, 3582);
        } else if (event instanceof InPlayAdLoaded) {
            EventLogger analytics = this.delegate.getAnalytics();
            InPlayAdLoaded loaded = (InPlayAdLoaded) event;
            long duration = loaded.getSeconds();
            EventLogger.trackLongEvent(analytics, "sk_inplay_loaded", null, null, null, duration, 0L, 0L, 0L,
                    loaded.ad.toJson(false, false, null, null, null, null, null, null, null, null, null, null, null, null,
                    null, null, false, null, null, null, false).toString(), null, null, 3550);
        } else {
            // A null event or a new event subtype ends up here and throws. Each new InPlayAdEvent
            // subtype needs its own branch above.
            if (!(event instanceof InPlayAdFetchStarted)) {
                throw new NoWhenBranchMatchedException();
            }
            EventLogger.trackLongEvent(this.delegate.getAnalytics(), "sk_inplay_fetch", null, null, null, 0L, 0L, 0L, 0L, null, null, null, 4094);
        }
    }

    @Override
    public final EventLogger getAnalytics() {
        return this.delegate.getAnalytics();
    }

    @Override
    public final SettingsProvider getSettingsProvider() {
        return this.delegate.getSettingsProvider();
    }

    @Override
    public final AdBridge getAdBridge() {
        return this.delegate.getAdBridge();
    }

    @Override
    public final FlowSource getFlowSource() {
        return this.delegate.getFlowSource();
    }

    @Override
    public final AdInPlayController getStorageFactory() {
        return this.delegate.getStorageFactory();
    }

    @Override
    public final BillingImpl getPremiumState() {
        return this.delegate.getPremiumState();
    }

    @Override
    public final RemoteConfigProvider getResources() {
        return this.delegate.getResources();
    }
}
