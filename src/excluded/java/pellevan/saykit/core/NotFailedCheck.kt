/*
 * Reports whether a purchase event is anything other than a PurchaseFailure.
 */
package pellevan.saykit.core

internal class NotFailedCheck(
    private val item: PurchaseEvent
) {
    fun check(): Boolean {
        return item !is PurchaseFailure
    }
}
