/*
 * Lists the services a network client needs: the network client itself, a policy, Base64 and JSON
 * tools, logging, two preference stores, app and time information, and several providers. Callers
 * should go by the return types rather than the getter names. For example, getBuildInfo returns a
 * DeviceIdsProvider, and getSessionTracker returns an AdvertisingInfoProvider.
 */
package pellevan.saykit.core;

import com.google.gson.Gson;

import pellevan.shared.common.AppInfo;
import pellevan.shared.manager.Base64Manager;
import pellevan.shared.platform.CurrentDuration;

public interface ClientDependencies {
    public abstract NetworkClient getNetworkClient();
    public abstract Policy getPolicy();
    public abstract Base64Manager getBase64Manager();
    public abstract Logger getLogger();
    public abstract PrefsStore getPrefs();
    public abstract Preferences getPreferences();
    public abstract AppInfo getAppInfo();
    public abstract CurrentDuration getCurrentDuration();
    public abstract DeviceIdsProvider getBuildInfo();
    public abstract AppConfigProvider getDeviceInfo();
    public abstract AdvertisingInfoProvider getSessionTracker();
    public abstract ConfigProvider getInstallInfo();
    public abstract AdManager getAdManager();
    public abstract TimeSource getTimeSource();
    public abstract Gson getGson();
}
