/*
 * Replaces stored failed confirmations with the given list: it deletes all rows, then inserts only
 * if the list has any.
 */
package pellevan.saykit.core

internal class SaveFailedConfirmationsLambda(
    private val owner: GoogleBillingStorage,
    private val confirmations: List<FailedConfirmation>
) {
    suspend operator fun invoke() {
        owner.delegate.failedConfirmationDao.deleteAll()
        if (confirmations.isNotEmpty()) {
            owner.delegate.failedConfirmationDao.insert(confirmations)
        }
    }
}
