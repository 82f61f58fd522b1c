/*
 * Groups fourteen services a component depends on, from app info, consent and clocks to the
 * notifier, preferences, device ids and the HTTP client.
 */
package pellevan.saykit.core;

import pellevan.shared.common.AppInfo;
import pellevan.shared.common.CurrentDateTime;

public interface SdkDependencies2 {
   AdvertisingInfoProvider getSessionManager();

   AppInfo getAppInfo();

   ConfigProvider getAnalyticsTracker();

   ActivityTracker getEventQueue();

   LocalStorage getTimeProvider();

   ConfigManager getConfigManager();

   ConsentStore getConsentStore();

   Clock getClock();

   CurrentDateTime getCurrentDateTime();

   Notifier getNotifier();

   SettingsProvider getPreferences();

   DeviceIdsProvider getDeviceInfo();

   SdkMarker getLifecycleTracker();

   HttpClient getHttpClient();
}
