/*
 * Exposes platform and core services by forwarding every getter to one AppContext, so code that
 * needs PlatformServices or CoreServices can take this object instead. Nothing is cached: each
 * call asks the delegate again and returns whatever it hands back at that moment.
 */
package pellevan.saykit.core;

import pellevan.shared.common.AppInfo;
import pellevan.shared.common.CurrentDateTime;
import pellevan.shared.platform.CurrentDuration;

public final class DelegatingAppServices implements PlatformServices, CoreServices {
    /**
     * All eleven getters go through this one reference, so the AppContext given to the constructor
     * is the only source of every service.
     */
    public final CoreServices delegate;

    /**
     * This assignment compiles because AppContext is a CoreServices. A null context is stored as
     * is and then fails with NullPointerException on the first getter.
     */
    public DelegatingAppServices(AppContext appContext) {
        this.delegate = appContext;
    }

    @Override
    public final SessionInfo getSessionInfo() {
        return this.delegate.getSessionInfo();
    }

    @Override
    public final SettingsProvider getSettingsProvider() {
        return this.delegate.getSettingsProvider();
    }

    @Override
    public final AppInfo getAppInfo() {
        return this.delegate.getAppInfo();
    }

    @Override
    public final CurrentDateTime getCurrentDateTime() {
        return this.delegate.getCurrentDateTime();
    }

    @Override
    public final CurrentDuration getCurrentDuration() {
        return this.delegate.getCurrentDuration();
    }

    @Override
    public final DeviceIdsProvider getDeviceIdsProvider() {
        return this.delegate.getDeviceIdsProvider();
    }

    @Override
    public final AppConfigProvider getAppConfigProvider() {
        return this.delegate.getAppConfigProvider();
    }

    @Override
    public final AdvertisingInfoProvider getAdvertisingInfoProvider() {
        return this.delegate.getAdvertisingInfoProvider();
    }

    @Override
    public final ConfigProvider getConfigProvider() {
        return this.delegate.getConfigProvider();
    }

    @Override
    public final ActivityTracker getActivityTracker() {
        return this.delegate.getActivityTracker();
    }

    @Override
    public final LocalStorage getLocalStorage() {
        return this.delegate.getLocalStorage();
    }
}
