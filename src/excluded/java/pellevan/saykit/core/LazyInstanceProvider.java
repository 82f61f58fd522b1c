/*
 * An InstanceSupplier with no members of its own, shared through its single INSTANCE.
 */
package pellevan.saykit.core;

public final class LazyInstanceProvider implements InstanceSupplier {
    public static final LazyInstanceProvider INSTANCE = new LazyInstanceProvider();
}
