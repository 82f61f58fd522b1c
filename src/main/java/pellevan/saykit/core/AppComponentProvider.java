package pellevan.saykit.core;

import android.content.Context;

import pellevan.shared.platform.SystemInfo;

/** What the screen side of the banner (AdBannerManager) works with. */
public interface AppComponentProvider {
    LogSink getLogger();

    EventTracker getEventLogger();

    ErrorReporterImpl getErrorReporter();

    MaxInitializer getMaxInitializer();

    RemoteConfigProvider getSettingsProvider();

    ActivityTrackerImpl getActivityFetcher();

    SystemInfo getSystemInfo();

    Context getContext();
}
