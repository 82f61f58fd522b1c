/*
 * Supplies the device, app, session, locale and config services that EventParamsBuilder reads the
 * request's common params from.
 */
package pellevan.saykit.core;

import pellevan.shared.common.AppInfo;
import pellevan.shared.common.CurrentDateTime;

/** What EventParamsBuilder reads the request's common params from: the container's services. */
public interface BuilderComponents {
    AppInfo getAppInfo();

    CurrentDateTime getCurrentDateTime();

    FirstStartSource getFirstStartSource();

    DeviceIdsProvider getDeviceIdsProvider();

    AdvertisingInfoProvider getAdvertisingInfoProvider();

    /**
     * This member returns the concrete ConfigProviderImpl rather than an interface.
     */
    ConfigProviderImpl getConfigProvider();

    EdidProvider getEdidProvider();

    PlayTimeSource getPlayTimeSource();

    DeviceInfoProvider getDeviceInfoProvider();

    LocaleInfoProvider getLocaleInfoProvider();

    SessionIdSource getSessionIdSource();

    SystemInfoProvider getSystemInfoProvider();

    InstallReferrerProvider getInstallReferrerProvider();
}
