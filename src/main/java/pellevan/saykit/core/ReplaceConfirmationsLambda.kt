/*
 * Logs the incoming failed confirmations, then runs SaveFailedConfirmationsLambda inside a Room
 * transaction on the billing database, so its writes commit or roll back together.
 */
package pellevan.saykit.core

import androidx.room.withTransaction

import kotlinx.coroutines.CoroutineScope

class ReplaceConfirmationsLambda(private val repository: GoogleBillingStorage, private val confirmations: List<FailedConfirmation>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        MethodLogger.log(repository.delegate.getLogger(), "GoogleBillingStorage", "replaceFailedConfirmations", "input=" + confirmations)
        val accessor = repository.delegate.getBillingAccessor()
        (accessor as BillingDatabaseAccessor).delegate.getBillingDatabase().withTransaction { SaveFailedConfirmationsLambda(repository, confirmations)() }
    }
}
