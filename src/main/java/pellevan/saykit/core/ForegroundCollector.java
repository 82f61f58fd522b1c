/*
 * Flow collector that logs each foreground change of a LifecycleTracker and tracks it as an
 * sk_app_minimized event.
 */
package pellevan.saykit.core;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class ForegroundCollector implements FlowCollector {

    public final LifecycleTracker owner;

    public ForegroundCollector(LifecycleTracker owner) {
        this.owner = owner;
    }

    public Unit onForegroundChanged(boolean isForeground) {
        owner.deps.getLogger().log("[LifecycleTracker][foreground] isForeground=" + isForeground);
        // The event's numeric value is 1 when the app left the foreground (isForeground false) and
        // 0 when it came back.
        EventLogger.trackEvent(owner.deps.getTracker(), "sk_app_minimized", null, null, null, !isForeground ? 1 : 0, 0, 0, null, null, 4062);
        return Unit.INSTANCE;
    }

    @Override
    public Object emit(Object obj, Continuation continuation) {
        // Expects Boolean elements; any other element type fails the cast.
        return onForegroundChanged(((Boolean) obj).booleanValue());
    }
}
