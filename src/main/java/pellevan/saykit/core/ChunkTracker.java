/*
 * Tracks chunks of play and reports them as analytics events. chunkStarted saves the chunk name,
 * the number and the current accumulated play time to key-value storage, then sends chunk_started.
 * It also pokes the interstitial-lost tracker. chunkCompleted and chunkFailed read the current
 * chunk back from the state holder and report its duration in whole seconds. The shared state is
 * the key-value storage, so a start must come before a completion or failure for those events to
 * have a chunk to report. All services come from the AppComponent.
 */
package pellevan.saykit.core;

import kotlin.reflect.KProperty;
import pellevan.saykit.core.jvm.Duration;

public final class ChunkTracker implements ChunkTrackerApi, ChunkDependencies {

    public final ChunkDependencies dependencies;

    public ChunkTracker(AppComponent appComponent) {
        this.dependencies = appComponent;
    }

    /**
     * The chunk state provider must be a ChunkStateHolder and its storage a KeyValueStorageImpl,
     * or the casts throw ClassCastException.
     */
    public final void chunkStarted(String name, int number, String extra2, String tag) {
        ChunkStateHolder holder = (ChunkStateHolder) this.dependencies.getChunkStateProvider();
        StringPreference chunkName = ((KeyValueStorageImpl) holder.dependencies.getKeyValueStorage()).chunkName;
        chunkName.setValue(name);
        IntPreference chunkNumber = ((KeyValueStorageImpl) holder.dependencies.getKeyValueStorage()).chunkNumber;
        chunkNumber.setValue(number);
        KeyValueStorage storage = holder.dependencies.getKeyValueStorage();
        PlayingTimeTracker counter = holder.dependencies.getPlayTimeCounter();
        long elapsed;
        // Locking the counter makes the update and the read of accumulatedTime one step for anyone
        // else who synchronizes on it, so the stored start time matches a fresh total.
        synchronized (counter) {
            counter.updateTime();
            elapsed = counter.accumulatedTime;
        }
        DurationPreference chunkStartTime = ((KeyValueStorageImpl) storage).chunkStartTime;
        // This saved play time is the start point from which the chunk's duration is later
        // measured.
        chunkStartTime.setValue(Duration.box_impl(elapsed));
        // The chunk number is sent as the event's numeric value, and the name and the two extra
        // strings as its text fields. No duration is sent at start.
        EventLogger.trackLongEvent(this.dependencies.getEventSender(), "chunk_started", null, null, null, number, 0L, 0L, 0L, name, extra2, tag, 478);
        InterstitialLostTracker lostTracker = (InterstitialLostTracker) this.dependencies.getLostTracker();
        ((DefaultLogger) lostTracker.getLogger()).log("[AdInterstitialLostTracker][chunkStarted]");
        // Each chunk start also triggers the interstitial-lost check, after the log line.
        lostTracker.trackInterstitialLost();
    }

    public final void chunkCompleted(String extra2, String tag) {
        ChunkInfo chunkInfo = ((ChunkStateHolder) this.dependencies.getChunkStateProvider()).currentChunk();
        // If no chunk is recorded, nothing is sent.
        if (chunkInfo != null) {
            EventSender eventSender = this.dependencies.getEventSender();
            // Whole seconds truncate the duration. For example, 90.7 s is reported as 90.
            long inWholeSeconds = Duration.getInWholeSeconds_impl(chunkInfo.duration);
            EventLogger.trackLongEvent(eventSender, "chunk_completed", null, null, null, chunkInfo.number, inWholeSeconds, 0, 0, chunkInfo.name, extra2, tag, 414);
        }
    }

    @Override
    public final EventSender getEventSender() {
        return this.dependencies.getEventSender();
    }

    public final void chunkFailed(String extra2, String tag) {
        ChunkInfo chunkInfo = ((ChunkStateHolder) this.dependencies.getChunkStateProvider()).currentChunk();
        // The same null rule as in chunkCompleted applies: with no current chunk, no chunk_failed
        // event is sent.
        if (chunkInfo != null) {
            EventSender eventSender = this.dependencies.getEventSender();
            long inWholeSeconds = Duration.getInWholeSeconds_impl(chunkInfo.duration);
            EventLogger.trackLongEvent(eventSender, "chunk_failed", null, null, null, chunkInfo.number, inWholeSeconds, 0, 0, chunkInfo.name, extra2, tag, 414);
        }
    }

    @Override
    public final ChunkStateProvider getChunkStateProvider() {
        return this.dependencies.getChunkStateProvider();
    }

    @Override
    public final LostTrackerProvider getLostTracker() {
        return this.dependencies.getLostTracker();
    }

    @Override
    public final Clock getClock() {
        return this.dependencies.getClock();
    }

    @Override
    public final JsonProvider getPlatformInfo() {
        return this.dependencies.getPlatformInfo();
    }
}
