/*
 * PurchaseStore whose app-config lookup is forwarded to the AppContext passed at construction,
 * which serves as its PurchaseStoreDependencies.
 */
package pellevan.saykit.core;

public final class PurchaseStoreAccessor implements PurchaseStore, PurchaseStoreDependencies {
    public final PurchaseStoreDependencies delegate;

    public PurchaseStoreAccessor(AppContext appContext) {
        delegate = appContext;
    }

    @Override
    public AppConfigProvider getAppConfigProvider() {
        return delegate.getAppConfigProvider();
    }
}
