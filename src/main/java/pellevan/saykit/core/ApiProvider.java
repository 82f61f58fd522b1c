/*
 * Supplies event tracking, remote settings and logging to a component.
 */
package pellevan.saykit.core;

public interface ApiProvider {
    EventLogger getTracker();
    SettingsProvider getSettings();
    LogSink getLogger();
}
