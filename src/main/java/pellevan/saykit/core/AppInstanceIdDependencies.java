package pellevan.saykit.core;

/**
 * Logger, analytics, error reporter and app instance id source for the app instance id tracker.
 */
public interface AppInstanceIdDependencies {
    Logger getLogger();
    EventLogger getAnalytics();
    ErrorReporter getCrashReporter();
    AppInstanceIdSource getAppInstanceIdSource();
}
