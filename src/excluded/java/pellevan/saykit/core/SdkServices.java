/*
 * Bundles the event logger, preferences, app info, remote config, ad manager, error reporter and
 * logger.
 */
package pellevan.saykit.core;

import pellevan.shared.common.AppInfo;

public interface SdkServices {
   EventLogger getEventTracker();

   SettingsProvider getPreferences();

   AppInfo getAppInfo();

   AppConfigProvider getRemoteConfig();

   AdManager getAdManager();

   ErrorReporter getNetworkClient();

   Logger getLogger();
}
