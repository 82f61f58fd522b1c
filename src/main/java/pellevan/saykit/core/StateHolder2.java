package pellevan.saykit.core;

import kotlinx.coroutines.flow.MutableStateFlow;

public final class StateHolder2 implements PreferencesStateHolder, PreferencesStateDeps {

    public final PreferencesStateDeps source;
    public final MutableStateFlow state;

    public StateHolder2(AppContext appContext) {
        this.source = appContext;
        // Resolves the preferences store now and keeps its state flow. The casts throw if the
        // store is not a PreferencesStore.
        this.state = ((PreferencesStore) (PreferencesStoreSource) appContext.preferencesStore.getValue()).state;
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
