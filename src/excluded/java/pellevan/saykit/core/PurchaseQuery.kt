/*
 * Logs the lookup's product, transaction and state filters, then returns whatever the purchase
 * DAO's query yields for those same filters.
 */
package pellevan.saykit.core

class PurchaseQuery internal constructor(
    private val storage: PreferencesOwner,
    private val productId: String,
    private val transactionId: String,
    private val states: List<String>
) {
    suspend fun getPurchase() = run {
        MethodLogger.log(storage.appComponent.logSink, "SayPayStorage", "getPurchase", "productId=$productId transactionId=$transactionId states=$states")
        storage.appComponent.purchaseDao.query(productId, transactionId, states)
    }
}
