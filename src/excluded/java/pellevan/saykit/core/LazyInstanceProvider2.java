/*
 * An InstanceSupplier with no members of its own, shared through its single INSTANCE.
 */
package pellevan.saykit.core;

public final class LazyInstanceProvider2 implements InstanceSupplier {
    public static final LazyInstanceProvider2 INSTANCE = new LazyInstanceProvider2();
}
