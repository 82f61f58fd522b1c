/*
 * LiveUpdatesEvent carrying one banner floor coefficient, with equality by value.
 */
package pellevan.saykit.core;

public final class BannerFloorCoefficient implements LiveUpdatesEvent {

    public final float value;

    public BannerFloorCoefficient(float value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BannerFloorCoefficient)) {
            return false;
        }
        BannerFloorCoefficient bannerFloorCoefficient = (BannerFloorCoefficient) obj;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // Float.hashCode, so equal objects always hash alike.
        return Float.compare(this.value, bannerFloorCoefficient.value) == 0;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(this.value);
    }

    @Override
    public String toString() {
        return "BannerFloorCoefficient(value=" + this.value + ')';
    }
}
