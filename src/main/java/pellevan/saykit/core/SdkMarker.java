/*
 * A marker interface with no members, implemented for example by SystemInfoWrapper.
 */
package pellevan.saykit.core;

public interface SdkMarker {
}
