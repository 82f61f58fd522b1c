/*
 * Gives core code logging, events, error reporting, device ids, SDK config, advertising info,
 * dispatchers and a network client.
 */
package pellevan.saykit.core;

public interface CoreDependencies {
    public abstract Logger getLogger();
    public abstract EventSender getEventSender();
    public abstract ErrorReporter getErrorReporter();
    public abstract DeviceIds getDeviceIds();
    public abstract SdkConfig getAppConfig();
    public abstract AdvertisingInfo getAdvertisingInfo();
    public abstract AppDispatchersImpl getDispatcherProvider();
    public abstract NetworkClient getNetworkClient();
}
