/*
 * A marker interface that declares no methods.
 */
package pellevan.saykit.core;

public interface PlatformMarker {
}
