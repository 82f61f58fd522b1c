package pellevan.saykit.core;

import pellevan.shared.common.TimeDiffer;
import pellevan.shared.platform.CurrentDuration;

/**
 * Gives a component logging, the app's foreground state, config, the ad manager, tracking and time measurement.
 */
public interface TimeProvider {

    Logger getLogger();

    AppState getStatusSource();

    RemoteConfigProvider getConfigProvider();

    AdManager getAdManager();

    EventLogger getEventLogger();

    CurrentDuration getCurrentDuration();

    TimeDiffer getTimeDiffer();
}
