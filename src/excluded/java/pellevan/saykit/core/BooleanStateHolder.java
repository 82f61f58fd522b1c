/*
 * Supplies a Context by forwarding to an AppComponent, and holds a boolean MutableStateFlow.
 */
package pellevan.saykit.core;

import android.content.Context;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class BooleanStateHolder implements ContextSource, ContextProvider {

    public final ContextProvider dependencies;

    /**
     * The flow starts at false. Collectors see each later value written to it.
     */
    public final MutableStateFlow state;

    public BooleanStateHolder(AppComponent appComponent) {
        this.dependencies = appComponent;
        this.state = StateFlowKt.MutableStateFlow(Boolean.FALSE);
    }

    /**
     * Forwards to the AppComponent passed in at construction.
     */
    @Override
    public final Context getContext() {
        return this.dependencies.getContext();
    }
}
