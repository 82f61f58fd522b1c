/*
 * Maps a product type to its purchase type: consumable and non-consumable products are in-app
 * purchases, and subscriptions stay subscriptions.
 */
package pellevan.saykit.core;

import kotlin.NoWhenBranchMatchedException;

public abstract class PurchaseTypeMapper {

    public static final PurchaseType toPurchaseType(ProductType productType) {
        switch (productType) {
            case Consumable:
            case NonConsumable:
                return PurchaseType.InApp;
            case Subscription:
                return PurchaseType.Subscription;
        }
        throw new NoWhenBranchMatchedException();
    }
}
