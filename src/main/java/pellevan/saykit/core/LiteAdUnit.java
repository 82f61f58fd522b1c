/*
 * A singleton ad unit named "lite" that has no numeric code. It is equal only to LiteAdUnit
 * instances and has a fixed hash.
 */
package pellevan.saykit.core;

public final class LiteAdUnit extends AdKeyedUnit {
    public static final LiteAdUnit INSTANCE = new LiteAdUnit();

    @Override
    public final Integer getCode() {
        // Null means this unit has no numeric code, unlike units that return one.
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
        // Any LiteAdUnit instance counts as equal, which matches the constant hashCode, so set and
        // map lookups work even for a second instance.
        return obj instanceof LiteAdUnit;
    }

    @Override
    public final int hashCode() {
        return 1896850195;
    }

    @Override
    public final String toString() {
        return "Lite";
    }
}
