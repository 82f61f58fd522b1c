package pellevan.saykit.core;

import kotlinx.coroutines.flow.MutableStateFlow;

public final class FullscreenStateHolder implements PreferencesStateHolder, PreferencesStateDeps {

    public final PreferencesStateDeps source;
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
    public PreferencesStoreSource getPreferencesStore() {
        return source.getPreferencesStore();
    }
}
