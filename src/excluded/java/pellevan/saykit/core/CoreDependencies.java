package pellevan.saykit.core;

/**
 * Dependencies the core needs, from logging and preferences to error reporting and ad management.
 */
public interface CoreDependencies {
    public abstract Logger getLogger();
    public abstract EventSender getEventSender();
    public abstract Preferences getPreferences();
    public abstract ErrorReporter getErrorReporter();
    public abstract DeviceIdsProvider getBuildInfo();
    public abstract AppConfigProvider getDeviceInfo();
    public abstract AdvertisingInfoProvider getSessionTracker();
    public abstract AdManager getAdManager();
}
