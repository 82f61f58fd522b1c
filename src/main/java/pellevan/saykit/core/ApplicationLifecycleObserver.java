/*
 * Mirrors the app-wide lifecycle into the shared AppState. On start it logs and sets the
 * foreground flag to true; on stop it logs and sets the flag to false. Only these two callbacks
 * are overridden, so other lifecycle events leave the flag alone.
 */
package pellevan.saykit.core;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class ApplicationLifecycleObserver implements DefaultLifecycleObserver {
    public final AppState appState;

    public ApplicationLifecycleObserver(AppState appState) {
        this.appState = appState;
    }

    @Override
    public final void onStart(LifecycleOwner lifecycleOwner) {
        this.appState.context.getLogger().log("[ApplicationLifecycle][onStart]");
        this.appState.foreground.setValue(Boolean.TRUE);
    }

    @Override
    public final void onStop(LifecycleOwner lifecycleOwner) {
        this.appState.context.getLogger().log("[ApplicationLifecycle][onStop]");
        this.appState.foreground.setValue(Boolean.FALSE);
    }
}
