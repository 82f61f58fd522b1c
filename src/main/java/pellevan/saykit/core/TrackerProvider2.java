/*
 * Supplies only the EventLogger a component uses for tracking.
 */
package pellevan.saykit.core;

public interface TrackerProvider2 {
    EventLogger getTracker();
}
