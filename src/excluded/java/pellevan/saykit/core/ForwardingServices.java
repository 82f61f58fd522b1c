/*
 * Exposes app-wide services by passing each getter straight to a single ServiceSource, which is
 * the AppComponent given to the constructor. These services include settings, app info, date and
 * time, device ids, config, advertising, device, locale and system info. Because of this,
 * ForwardingServices can be handed out as a ServiceFacade while every lookup still resolves
 * against that component. It holds no state of its own and caches nothing, so each call reaches
 * the delegate again.
 */
package pellevan.saykit.core;

import pellevan.shared.common.AppInfo;
import pellevan.shared.common.CurrentDateTime;
import pellevan.shared.common.DateTimeFormatter;

public final class ForwardingServices implements ServiceFacade, ServiceSource {
    /**
     * Every getter reads from this single field. It is set once in the constructor and, being
     * final, is never reassigned.
     */
    public final ServiceSource delegate;

    /**
     * The AppComponent is stored as a ServiceSource, so it must implement that interface for this
     * assignment to compile.
     */
    public ForwardingServices(AppComponent appComponent) {
        this.delegate = appComponent;
    }

    @Override
    public final SettingsProvider getSettingsProvider() {
        return delegate.getSettingsProvider();
    }

    @Override
    public final AppInfo getAppInfo() {
        return delegate.getAppInfo();
    }

    @Override
    public final CountryCodeSource getCountryCode() {
        return delegate.getCountryCode();
    }

    @Override
    public final CurrentDateTime getCurrentDateTime() {
        return delegate.getCurrentDateTime();
    }

    @Override
    public final DateTimeFormatter getDateTimeFormatter() {
        return delegate.getDateTimeFormatter();
    }

    @Override
    public final FirstStartSource getFirstStartSource() {
        return delegate.getFirstStartSource();
    }

    @Override
    public final DeviceIdsProvider getDeviceIdsProvider() {
        return delegate.getDeviceIdsProvider();
    }

    @Override
    public final ConfigLoader getConfigLoader() {
        return delegate.getConfigLoader();
    }

    @Override
    public final AdvertisingInfoProvider getAdvertisingInfoProvider() {
        return delegate.getAdvertisingInfoProvider();
    }

    @Override
    public final ConfigProvider getConfigProvider() {
        return delegate.getConfigProvider();
    }

    @Override
    public final EdidProvider getEdidProvider() {
        return delegate.getEdidProvider();
    }

    @Override
    public final AppConfigProvider getAppConfigProvider() {
        return delegate.getAppConfigProvider();
    }

    @Override
    public final DeviceInfoProvider getDeviceInfoProvider() {
        return delegate.getDeviceInfoProvider();
    }

    @Override
    public final LocaleInfoProvider getLocaleInfoProvider() {
        return delegate.getLocaleInfoProvider();
    }

    @Override
    public final SystemInfoProvider getSystemInfoProvider() {
        return delegate.getSystemInfoProvider();
    }
}
