/*
 * Declares a single getter that supplies the BillingDatabase instance.
 */
package pellevan.saykit.core;

import pellevan.saykit.feature.purchase.data.db.BillingDatabase;

public interface BillingDatabaseProvider {
    BillingDatabase getBillingDatabase();
}
