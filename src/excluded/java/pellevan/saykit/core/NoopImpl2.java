/*
 * A NoopApi2 implementation that declares no fields or methods of its own.
 */
package pellevan.saykit.core;

public final class NoopImpl2 implements NoopApi2 {
}
