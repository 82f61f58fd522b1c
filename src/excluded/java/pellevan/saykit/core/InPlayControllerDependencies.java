package pellevan.saykit.core;

import android.content.Context;

import kotlinx.coroutines.CoroutineScope;

import pellevan.shared.platform.SystemInfo;

/**
 * Everything the in-play controller needs: scope, context, logging, the in-play ad loader, the
 * activity fetcher, settings, dispatchers, system info.
 */
public interface InPlayControllerDependencies {
    CoroutineScope getScope();

    Context getContext();

    LogSink getLogger();

    AdCache getInPlayAdLoader();

    ActivityFetcher getActivityFetcher();

    SettingsProvider getSettings();

    NotificationConfig getDispatchers();

    SystemInfo getSystemInfo();
}
