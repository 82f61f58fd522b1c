/*
 * Passes logger and context requests straight to the AppContext given at construction, so one
 * object can serve both interfaces and keeps no state beyond that reference.
 */
package pellevan.saykit.core;

import android.content.Context;

public final class ContextDelegate2 implements ContextComponent, ContextDependencies {
    /**
     * The field is typed as ContextDependencies, so only that interface's members can be reached
     * through it.
     */
    public final ContextDependencies originalApp;

    public ContextDelegate2(AppContext appComponent2) {
        this.originalApp = appComponent2;
    }

    @Override
    public final Logger getLogger() {
        return this.originalApp.getLogger();
    }

    @Override
    public final Context getContext() {
        return this.originalApp.getContext();
    }
}
