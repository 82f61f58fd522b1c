/*
 * Hands out the fullscreen state: the state flow is taken once from the container's store at
 * construction, while the tracker and store getters forward to the container on each call.
 */
package pellevan.saykit.core;

import kotlinx.coroutines.flow.MutableStateFlow;

public final class FullscreenStateHolder implements FullscreenStateSource, FullscreenStateDependencies {

    public final FullscreenStateDependencies source;
    public final MutableStateFlow state;

    public FullscreenStateHolder(AppContext appContext) {
        this.source = appContext;
        // Resolves the fullscreen state's store now and keeps its state flow.
        this.state = appContext.fullscreenStateStore.getValue().state;
    }

    @Override
    public EventLogger getTracker() {
        return source.getTracker();
    }

    @Override
    public FullscreenStateStoreSource getFullscreenStateStore() {
        return source.getFullscreenStateStore();
    }
}
