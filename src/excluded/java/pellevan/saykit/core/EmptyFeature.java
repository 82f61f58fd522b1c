/*
 * Provides a SessionInfo implementation with no members of its own.
 */
package pellevan.saykit.core;

public final class EmptyFeature implements SessionInfo {}
