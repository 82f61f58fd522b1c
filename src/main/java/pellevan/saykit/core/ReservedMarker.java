/*
 * A final class with no fields, methods or declared constructors.
 */
package pellevan.saykit.core;

public final class ReservedMarker {
}
