package pellevan.saykit.core;

import android.content.Context;

import kotlinx.coroutines.CoroutineScope;

import pellevan.shared.platform.SystemInfo;

/**
 * Everything one component needs: scope, context, logging, analytics, network, settings, storage,
 * system info.
 */
public interface SdkDependencies {
    CoroutineScope getScope();

    Context getContext();

    LogSink getLogger();

    AdCache getAnalytics();

    ActivityFetcher getNetwork();

    SettingsProvider getSettings();

    NotificationConfig getStorage();

    SystemInfo getSystemInfo();
}
