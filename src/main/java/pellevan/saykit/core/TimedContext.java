package pellevan.saykit.core;

import kotlinx.coroutines.CoroutineScope;

import pellevan.shared.platform.CurrentDuration;

/**
 * Gives a component logging, the activity tracker, storage, elapsed time and a scope.
 */
public interface TimedContext {

    LogSink getLogger();

    ActivityTrackerImpl getActivityFetcher();

    NotificationConfig getStorage();

    CurrentDuration getCurrentDuration();

    CoroutineScope getScope();
}
