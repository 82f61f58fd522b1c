package pellevan.saykit.core;

import android.content.Context;

/** AmazonAdManager's view of the container (AppContext implements it). */
public interface AdContextProvider {
    AmazonBidLoader getLoader();

    EventTracker getEventTracker();

    Context getContext();
}
