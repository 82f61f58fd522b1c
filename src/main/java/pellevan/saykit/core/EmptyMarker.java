/*
 * A marker interface with no members; implementing it adds no behaviour.
 */
package pellevan.saykit.core;

public interface EmptyMarker {
}
