package pellevan.saykit.core;

/**
 * Logger, analytics, error reporter and ad manager config for ad code.
 */
public interface AdComponent {
    Logger getLogger();
    EventLogger getAnalytics();
    ErrorReporter getCrashReporter();
    AdManagerConfig getAdManagerConfig();
}
