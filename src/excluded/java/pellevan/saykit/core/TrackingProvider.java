/*
 * Supplies the single TrackingService a component uses for tracking.
 */
package pellevan.saykit.core;

public interface TrackingProvider {
    TrackingService getTracking();
}
