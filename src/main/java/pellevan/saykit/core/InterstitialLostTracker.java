/*
 * Decides, on each call to trackInterstitialLost, whether an interstitial could have been shown
 * since the previous call and was not, and if so logs an interstitial_lost event carrying two
 * durations in seconds. Each getter forwards to the wrapped AppContext, and the method reads time,
 * config, ad state and the event logger through that same object. The state lives in public
 * fields: the time of the last call, a pending flag that makes the next call report nothing, and a
 * session flag plus a lost-since time that gate and feed the event.
 */
package pellevan.saykit.core;

import pellevan.saykit.core.jvm.Duration;
import pellevan.saykit.core.jvm.DurationKt;
import kotlin.time.DurationUnit;

import pellevan.shared.common.TimeDiffer;
import pellevan.shared.platform.CurrentDuration;

public final class InterstitialLostTracker implements InterstitialLostService, TimeProvider {
    /**
     * Time of the previous call that got past the kill switch. ZERO means there was no such call
     * yet, and the next elapsed value then counts as zero.
     */
    public long interstitialStart;
    /**
     * Start of the lost period, read only when the event is logged. When it is ZERO, the reported
     * lost time is zero.
     */
    public long lostSince;
    public final TimeProvider originalApp;
    /**
     * When this is true, the next call clears it, restarts the interval and reports nothing.
     */
    public boolean interstitialPending;
    /**
     * A call that passes every gate logs the event only while this is true.
     */
    public boolean sessionActive;

    /**
     * Both timestamps begin at Duration ZERO, which the method treats as unset.
     */
    public InterstitialLostTracker(AppContext app) {
        this.originalApp = app;
        Duration.Companion companion = Duration.Companion;
        this.lostSince = companion.getZERO_UwyO8pc();
        this.interstitialStart = companion.getZERO_UwyO8pc();
    }

    /**
     * This getter and the ones below forward straight to the wrapped AppContext, with no caching
     * or extra logic.
     */
    @Override
    public final AppState getStatusSource() {
        return this.originalApp.getStatusSource();
    }

    @Override
    public final Logger getLogger() {
        return this.originalApp.getLogger();
    }

    @Override
    public final EventLogger getEventLogger() {
        return this.originalApp.getEventLogger();
    }

    @Override
    public final RemoteConfigProvider getConfigProvider() {
        return this.originalApp.getConfigProvider();
    }

    @Override
    public final CurrentDuration getCurrentDuration() {
        return this.originalApp.getCurrentDuration();
    }

    @Override
    public final TimeDiffer getTimeDiffer() {
        return this.originalApp.getTimeDiffer();
    }

    @Override
    public final AdManager getAdManager() {
        return this.originalApp.getAdManager();
    }

    // Reports an interstitial that could have been shown since the previous call but was not.
    public final void trackInterstitialLost() {
        long elapsed;
        // Remote kill switch. When it reports ok, the call returns before any field changes, so
        // interstitialStart keeps its old value.
        if (ResultCodes.isOk(RemoteConfigManager.config.getRuntime().getDisable_interstitial_lost())) {
            return;
        }
        // The fields are copied before being overwritten, because the checks below need the
        // previous start time and flags.
        boolean wasPending = this.interstitialPending;
        long previousLostSince = this.lostSince;
        long previousStart = this.interstitialStart;
        boolean wasActive = this.sessionActive;
        // The start time resets on every call past the kill switch, including calls that later
        // return early. So elapsed measures from the last call, not from the last report.
        this.interstitialPending = false;
        this.interstitialStart = this.originalApp.getCurrentDuration().getValue_UwyO8pc();
        boolean skip = true;
        if (wasPending) {
            return;
        }
        AdManager adManager = this.originalApp.getAdManager();
        // skip stays true unless every ad condition holds: the manager is available, nothing is
        // showing fullscreen, a default group exists and is neither blocked nor cooling down, and
        // both skip-after windows have passed.
        if (adManager.isAvailable("shouldSkipInterstitial")) {
            AdManagerFullscreen adManagerFullscreen = adManager.services.getFullscreenManager();
            if (!((Boolean) adManagerFullscreen.services.getFullscreenState().state.getValue()).booleanValue()) {
                RewardedAdsGroup group = RemoteConfigManager.config.findDefaultAdsGroup();
                if (group != null && !adManagerFullscreen.isBlocked(group, null)) {
                    Duration.Companion companion = Duration.Companion;
                    if (!adManagerFullscreen.isInCooldown(group, companion.getZERO_UwyO8pc(), null)) {
                        long zero = companion.getZERO_UwyO8pc();
                        long now = adManagerFullscreen.services.getCurrentDuration().getValue_UwyO8pc();
                        // The comparison is strictly greater-than, so if exactly
                        // skipAfterInterstitial has passed since the last interstitial, the window
                        // counts as not yet passed. Subtracting ZERO leaves each threshold
                        // unchanged.
                        if (Duration.compareTo_LRDsOJo(Duration.minus_LRDsOJo(now, adManagerFullscreen.lastInterstitialTime),
                                Duration.minus_LRDsOJo(group.getSkipAfterInterstitial().duration, zero)) > 0
                                && Duration.compareTo_LRDsOJo(Duration.minus_LRDsOJo(now, adManagerFullscreen.lastRewardedTime),
                                Duration.minus_LRDsOJo(group.getSkipAfterRewarded().duration, zero)) > 0) {
                            // Once both windows have passed, canShow(false) makes the final
                            // decision.
                            skip = !adManagerFullscreen.canShow(false);
                        }
                    }
                }
            }
        }
        if (skip) {
            return;
        }
        AdManagerFullscreen fullscreen = this.originalApp.getAdManager().services.getFullscreenManager();
        // Even when an interstitial was available, nothing counts as lost while interstitials are
        // disabled in config, mediation is not ready, or the app is not in the foreground.
        if ((fullscreen.services.getSayKitConfig().getDisableInterstitial()
                || !fullscreen.services.getMediationInitializer().isReady())
                || !((Boolean) this.originalApp.getStatusSource().foreground.getValue()).booleanValue()) {
            return;
        }
        Duration.Companion companion = Duration.Companion;
        if (Duration.equals_impl0(previousStart, companion.getZERO_UwyO8pc())) {
            elapsed = companion.getZERO_UwyO8pc();
        } else {
            elapsed = this.originalApp.getTimeDiffer().getDiff_wmV0flA(previousStart);
        }
        RemoteConfig config = RemoteConfigManager.config;
        // The interval is taken from the remote seconds value first, then from the default group's
        // skipAfterInterstitial, then from the built-in minimum. For example, a remote value of 20
        // gives 20 seconds.
        Integer interstitial_lost_interval = config.getRuntime().getInterstitial_lost_interval();
        long minInterval;
        if (interstitial_lost_interval != null) {
            minInterval = DurationKt.toDuration(interstitial_lost_interval.intValue(), DurationUnit.SECONDS);
        } else {
            RewardedAdsGroup group = config.findDefaultAdsGroup();
            minInterval = group != null ? group.getSkipAfterInterstitial().duration : InterstitialLostDefaults.minInterval;
        }
        // This clamp keeps any source from pushing the interval below
        // InterstitialLostDefaults.minInterval.
        if (Duration.compareTo_LRDsOJo(minInterval, InterstitialLostDefaults.minInterval) < 0) {
            minInterval = InterstitialLostDefaults.minInterval;
        }
        // If too little time has passed since the previous call, no opportunity was missed.
        if (Duration.compareTo_LRDsOJo(elapsed, minInterval) < 0) {
            return;
        }
        if (wasActive) {
            long lostFor = Duration.equals_impl0(previousLostSince, companion.getZERO_UwyO8pc()) ? companion.getZERO_UwyO8pc()
                    : this.originalApp.getTimeDiffer().getDiff_wmV0flA(previousLostSince);
            // Mask 3998 keeps only value1 and value2, so the event carries lostFor and elapsed as
            // whole seconds cast to int, with privacy off. For example, 120s lost and 45s elapsed
            // send 120 and 45.
            EventLogger.trackEvent(this.originalApp.getEventLogger(), "interstitial_lost", null, null, null,
                    (int) Duration.getInWholeSeconds_impl(lostFor),
                    (int) Duration.getInWholeSeconds_impl(elapsed), 0, null, null, 3998);
        }
    }
}
