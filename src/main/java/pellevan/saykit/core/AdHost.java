package pellevan.saykit.core;

import android.content.Context;

import kotlinx.coroutines.CoroutineScope;

/** What the native banner loader works with. */
public interface AdHost {
    LogSink getLogger();

    Context getContext();

    CoroutineScope getScope();

    AdBannerNoFillTracker getNoFillTracker();

    MaxInitializer getMaxInitializer();
}
