/*
 * Supplies an SDK component with logging, event tracking, a coroutine scope, notification config,
 * time sources, the ad repository and ad components.
 */
package pellevan.saykit.core;

import kotlinx.coroutines.CoroutineScope;

import pellevan.shared.common.TimeDiffer;
import pellevan.shared.platform.CurrentDuration;

public interface SdkComponents {

    LogSink getLogger();

    EventLogger getTracker();

    CoroutineScope getScope();

    NotificationConfig getStorage();

    CurrentDuration getCurrentDuration();

    TimeDiffer getTimeDiffer();

    AdRepository getAdMediation();

    AdComponents getStats();
}
