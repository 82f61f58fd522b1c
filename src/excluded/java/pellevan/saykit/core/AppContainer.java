/*
 * Interface through which code reaches the shared services of the program, from ads, settings,
 * logging and error reporting to the Android context, a coroutine scope and device identifiers.
 */
package pellevan.saykit.core;

import android.content.Context;

import kotlinx.coroutines.CoroutineScope;

public interface AppContainer {
    AdsService getAdsService();
    ContextProvider getEventTracker();
    BannerComponentProvider getSettings();
    ConfigStore getConfigStore();
    AdLoaderDependencies getSessionManager();
    EventLogger getAnalytics();
    SettingsProvider getSettingsProvider();
    CoroutineScope getScope();
    ErrorReporter getCrashReporter();
    Context getContext();
    JsonProvider getAdapters();
    AdBridge getStorageFactory();
    DeviceIdsProvider getDeviceIdsProvider();
    CountryCodeProvider getCountryCode();
}
