/*
 * A NoopApi implementation that declares no fields or methods of its own.
 */
package pellevan.saykit.core;

public final class NoopImpl implements NoopApi {
}
