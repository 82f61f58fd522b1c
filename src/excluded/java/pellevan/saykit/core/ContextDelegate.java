/*
 * Forwards the event sender, the error reporter and the Context to the AppComponent it wraps. This
 * lets the wrapper be passed wherever ContextHolder or ContextDependencies is expected.
 */
package pellevan.saykit.core;

import android.content.Context;

public final class ContextDelegate implements ContextHolder, ContextDependencies {

    public final ContextDependencies dependencies;

    /**
     * The AppComponent is stored as ContextDependencies, and all three getters call through to it
     * on each access.
     */
    public ContextDelegate(AppComponent appComponent) {
        this.dependencies = appComponent;
    }

    @Override
    public final EventSender getEventSender() {
        return this.dependencies.getEventSender();
    }

    @Override
    public final ErrorReporter getErrorReporter() {
        return this.dependencies.getErrorReporter();
    }

    @Override
    public final Context getContext() {
        return this.dependencies.getContext();
    }
}
