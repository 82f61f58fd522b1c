/*
 * Gives a scoped consumer access to user data, a logger, a coroutine scope and a no-fill state
 * provider.
 */
package pellevan.saykit.core;

import kotlinx.coroutines.CoroutineScope;

public interface ScopedDependencies {
    public abstract UserData getUserData();
    public abstract Logger getLogger();
    public abstract CoroutineScope getScope();
    public abstract NoFillStateProvider getNetwork();
}
