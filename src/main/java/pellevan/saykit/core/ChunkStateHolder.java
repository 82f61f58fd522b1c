package pellevan.saykit.core;

import pellevan.saykit.core.jvm.Duration;

/** Reads the current chunk from the prefs that ChunkTracker.chunkStarted writes. */
public final class ChunkStateHolder implements ChunkStateProvider {
    public final AppContext dependencies;

    public ChunkStateHolder(AppContext dependencies) {
        this.dependencies = dependencies;
    }

    /** The chunk started last, with the play time since its start; null when none was started. */
    public ChunkInfo currentChunk() {
        KeyValueStorageImpl storage = (KeyValueStorageImpl) dependencies.getKeyValueStorage();
        String name = storage.chunkName.getValue();
        if (name == null) return null;
        long duration = Duration.minus_LRDsOJo(dependencies.getPlayTimeCounter().getTotalTime(), storage.chunkStartTime.getValue_UwyO8pc());
        return new ChunkInfo(name, storage.chunkNumber.getValue(), duration);
    }
}
