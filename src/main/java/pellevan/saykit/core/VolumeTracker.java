package pellevan.saykit.core;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class VolumeTracker implements FlowCollector {
    public final VolumeMonitor owner;

    public VolumeTracker(VolumeMonitor monitor) {
        this.owner = monitor;
    }

    /**
     * Expects a Pair of Boolean and Number. Any other shape throws ClassCastException.
     */
    public final Unit onVolumeChanged(Pair pair) {
        boolean hasVolume = ((Boolean) pair.component1()).booleanValue();
        int volume = ((Number) pair.component2()).intValue();
        this.owner.services.getLogger().log("[VolumeTracker] hasVolume=" + hasVolume + " value=" + volume);
        // Mask 3998 keeps only value1 and value2. The event carries hasVolume as 1 or 0 plus the
        // raw level, and privacy goes out false.
        EventLogger.trackEvent(this.owner.services.getEventLogger(), "sk_volume", null, null, null, hasVolume ? 1 : 0, volume, 0, null, null, 3998);
        return Unit.INSTANCE;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        return onVolumeChanged((Pair) obj);
    }
}
