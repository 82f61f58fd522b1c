/*
 * Singleton AdKeyedUnit named "pre_bid" that has no numeric code.
 */
package pellevan.saykit.core;

public final class PreBidding extends AdKeyedUnit {

    /**
     * Shared instance; equality goes by type, so any PreBidding equals it.
     */
    public static final PreBidding instance = new PreBidding();

    @Override
    public Integer getCode() {
        return null;
    }

    @Override
    public String getName() {
        return "pre_bid";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PreBidding)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A constant hash keeps equal instances hashing alike, since equals treats every
        // PreBidding as equal.
        return 492752381;
    }

    @Override
    public String toString() {
        return "PreBidding";
    }
}
