/*
 * Measures how long the app has been played, counting time only while enabled, and saves the total
 * in whole seconds under SAYKIT_PLAYING_TIME. Time comes from the current-duration source.
 * sessionStartTime marks the last point counted, and updateTime adds the time since that mark to
 * accumulatedTime and moves the mark forward. setEnabled and getTotalTime hold the object's lock
 * around that update.
 */
package pellevan.saykit.core;

import pellevan.saykit.core.jvm.Duration;
import pellevan.saykit.core.jvm.DurationKt;
import kotlin.time.DurationUnit;

import pellevan.shared.platform.CurrentDuration;

public final class PlayingTimeTracker implements LocalStorage, PlayingTimeDependencies, PlayTimeSource {
    public final PlayingTimeDependencies delegate;
    /**
     * Starts false, so nothing is counted until setEnabled(true).
     */
    public boolean enabled;
    public long sessionStartTime;
    public long accumulatedTime;

    public PlayingTimeTracker(AppContext appContext) {
        delegate = appContext;
        // make sure the preference store exists before the saved time is read
        appContext.preferenceStore.getValue();
        // The saved total comes back in whole seconds, so any fraction left over at the last save
        // is lost.
        accumulatedTime = DurationKt.toDuration(
            Prefs.INSTANCE.getInt("SAYKIT_PLAYING_TIME"),
            DurationUnit.SECONDS
        );
        sessionStartTime = appContext.getCurrentDuration().getValue_UwyO8pc();
        appContext.getLogger().info("[PlayingTime] enabled=" + enabled + ", time=" + Duration.toString_impl(accumulatedTime));
    }

    @Override
    public Logger getLogger() {
        return delegate.getLogger();
    }

    public synchronized void setEnabled(boolean isEnabled) {
        if (isEnabled == enabled) return;
        delegate.getLogger().info("[PlayingTime] enabled=" + isEnabled);
        // Enabling moves the mark to now so the disabled gap is not counted; disabling first
        // counts the time up to now.
        if (isEnabled) {
            sessionStartTime = delegate.getCurrentDuration().getValue_UwyO8pc();
        } else {
            updateTime();
        }
        enabled = isEnabled;
    }

    public synchronized long getTotalTime() {
        updateTime();
        return accumulatedTime;
    }

    public void updateTime() {
        if (!enabled) return;
        long duration = delegate.getCurrentDuration().getValue_UwyO8pc();
        // Skips while start and now fall in the same whole second, without moving the mark. From
        // 10.4s to 10.9s nothing is added, and at 11.2s the full 0.8s is added.
        if (Duration.getInWholeSeconds_impl(sessionStartTime) == Duration.getInWholeSeconds_impl(duration)) return;

        accumulatedTime = Duration.plus_LRDsOJo(accumulatedTime, Duration.minus_LRDsOJo(duration, sessionStartTime));
        delegate.getLogger().info("[PlayingTime] time=" + Duration.toString_impl(accumulatedTime));
        sessionStartTime = duration;
        Prefs.INSTANCE.putInt("SAYKIT_PLAYING_TIME", (int) Duration.getInWholeSeconds_impl(accumulatedTime));
    }

    @Override
    public CurrentDuration getCurrentDuration() {
        return delegate.getCurrentDuration();
    }

    @Override
    public PreferenceStore getPreferenceStore() {
        return delegate.getPreferenceStore();
    }

    @Override
    public FirstStartSource getFirstStartSource() {
        return delegate.getFirstStartSource();
    }

    /** updateTime, as EventParamsBuilder calls it. */
    public void update() {
        updateTime();
    }

    /** The play time so far in whole seconds. */
    public synchronized long getTotalSeconds() {
        return Duration.getInWholeSeconds_impl(getTotalTime());
    }
}
