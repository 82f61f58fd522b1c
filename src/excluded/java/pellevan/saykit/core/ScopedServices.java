/*
 * Gives a scoped consumer a logger, an event sender, prefs, a coroutine scope and a no-fill state
 * provider.
 */
package pellevan.saykit.core;

import kotlinx.coroutines.CoroutineScope;

public interface ScopedServices {
    public abstract Logger getLogger();
    public abstract EventSender getEventSender();
    public abstract PrefsStore getPrefs();
    public abstract CoroutineScope getScope();
    public abstract NoFillStateProvider getNetwork();
}
