package pellevan.saykit.core;

public interface CoreProvider {
    LogSink getLogger();
    ActivityFetcher getNetwork();
    NotificationConfig getStorage();
}
