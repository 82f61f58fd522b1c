/*
 * Lists, as getters, the file, asset, network, dispatcher, config and session services
 * localization reads, plus event and crash reporting.
 */
package pellevan.saykit.core;

/** What LocalizationManager takes from the container. */
public interface LocalizationDependencies {
    FileLocator getFileLocator();

    AssetReaderImpl getAssetReader();

    EventTracker getEventSender();

    ErrorReporterImpl getCrashReporter();

    NetworkClient getNetworkClient();

    AppDispatchersImpl getDispatchers();

    SdkConfig appConfig();

    EventParamsSource getSession();
}
