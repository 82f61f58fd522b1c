package pellevan.saykit.core;

/**
 * Singleton unit keyed "lite" that has no numeric code.
 */
public final class LiteProductType extends AdKeyedUnit {
    public static final LiteProductType INSTANCE = new LiteProductType();

    @Override
    public final Integer getCode() {
        return null;
    }

    @Override
    public final String getName() {
        return "lite";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof LiteProductType;
    }

    @Override
    public final int hashCode() {
        // A constant hash fits equality by type alone: any two instances are equal.
        return 1896850195;
    }

    @Override
    public final String toString() {
        return "Lite";
    }
}
