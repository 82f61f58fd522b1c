package pellevan.saykit.core;

import pellevan.shared.common.TimeDiffer;
import pellevan.shared.platform.CurrentDuration;

/**
 * Gives a component logging, settings, clock, event bus, tracking and time measurement.
 */
public interface TimeProvider {

    LogSink getLogger();

    SettingsProvider getSettings();

    AdClock getClock();

    UxEvents getEventBus();

    EventLogger getTracker();

    CurrentDuration getCurrentDuration();

    TimeDiffer getTimeDiffer();
}
