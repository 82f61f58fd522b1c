/*
 * A successful purchase-check result that records whether the item is purchased. It has value
 * equality: two instances are equal exactly when their flags match, and the hash and toString come
 * from that flag alone.
 */
package pellevan.saykit.core;

public final class PurchaseResultSuccess extends PurchaseCheckResult {
    public final boolean isPurchased;

    public PurchaseResultSuccess(boolean z) {
        this.isPurchased = z;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof PurchaseResultSuccess) && this.isPurchased == ((PurchaseResultSuccess) obj).isPurchased;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.isPurchased);
    }

    @Override
    public final String toString() {
        return "Success(isPurchased=" + this.isPurchased + ')';
    }
}
