/*
 * Supplies logging, the activity tracker and notification storage config.
 */
package pellevan.saykit.core;

public interface CoreProvider {
    LogSink getLogger();
    ActivityTrackerImpl getActivityFetcher();
    NotificationConfig getStorage();
}
