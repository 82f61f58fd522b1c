package pellevan.saykit.core;

import android.content.Context;

import kotlinx.coroutines.CoroutineScope;

/**
 * Gives a component scope, context, logging, the activity tracker and storage.
 */
public interface ContextProvider2 {

    CoroutineScope getScope();

    Context getContext();

    LogSink getLogger();

    ActivityTrackerImpl getActivityFetcher();

    NotificationConfig getStorage();
}
