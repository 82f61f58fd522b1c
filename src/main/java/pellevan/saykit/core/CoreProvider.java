package pellevan.saykit.core;

public interface CoreProvider {
    LogSink getLogger();
    ActivityTrackerImpl getNetwork();
    NotificationConfig getStorage();
}
