/*
 * DatabaseProvider that hands out the BillingDatabase taken from the AppContext given at
 * construction, which acts as its BillingDatabaseProvider.
 */
package pellevan.saykit.core;

import pellevan.saykit.feature.purchase.data.db.BillingDatabase;

public final class BillingDatabaseAccessor implements DatabaseProvider, BillingDatabaseProvider {
    public final BillingDatabaseProvider delegate;

    public BillingDatabaseAccessor(AppContext appContext) {
        delegate = appContext;
    }

    @Override
    public BillingDatabase getBillingDatabase() {
        return delegate.getBillingDatabase();
    }
}
