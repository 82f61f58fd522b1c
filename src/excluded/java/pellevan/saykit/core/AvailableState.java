/*
 * A singleton active state with value 1 and the label "Available". Equality holds for any
 * AvailableState instance, so comparisons do not depend on the shared INSTANCE.
 */
package pellevan.saykit.core;

public final class AvailableState extends ActiveState {
    public static final AvailableState INSTANCE = new AvailableState();

    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof AvailableState);
    }

    @Override
    public final long getValue() {
        return 1L;
    }

    @Override
    public final int hashCode() {
        return 1439031864;
    }

    @Override
    public final String toString() {
        return "Available";
    }
}
