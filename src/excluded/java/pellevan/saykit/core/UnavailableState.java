package pellevan.saykit.core;

/**
 * Singleton state whose duration is always 0 ms.
 */
public final class UnavailableState extends ActiveState {
    public static final UnavailableState INSTANCE = new UnavailableState();

    @Override
    public long getDurationMillis() {
        return 0L;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by type only, so every UnavailableState is equal. The constant hash code
        // agrees with that.
        if (this == obj) {
            return true;
        } else {
            return obj instanceof UnavailableState;
        }
    }

    @Override
    public int hashCode() {
        return 170004479;
    }

    @Override
    public String toString() {
        return "Unavailable";
    }
}
