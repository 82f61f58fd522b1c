package pellevan.saykit.core;

/**
 * Logger, analytics, error reporter and ad manager config for ad code.
 */
public interface AdComponent {
    LogSink getLogger();
    EventLogger getAnalytics();
    ErrorReporter getRemoteSettings();
    AdManagerConfig getAdManagerConfig();
}
