/*
 * Logs the purchase token, then deletes its failed confirmation record through the DAO.
 */
package pellevan.saykit.core

internal suspend fun GoogleBillingStorage.removeFailedConfirmation(purchaseToken: String) {
    dependencies.logger.log("GoogleBillingStorage", "removeFailedConfirmation", "purchaseToken=$purchaseToken")
    dependencies.failedConfirmationDao.delete(purchaseToken)
}
