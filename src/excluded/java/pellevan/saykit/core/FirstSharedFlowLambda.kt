/*
 * Suspends until FirstEventFlow, wrapping the eventFlow of the owner's config cast to
 * BillingDelegated, yields its first event, and returns it.
 */
package pellevan.saykit.core

import kotlinx.coroutines.flow.first

internal class FirstSharedFlowLambda(
    private val owner: AdInterstitialLoader,
) {
    suspend fun run(): AdInterstitialEvent =
        FirstEventFlow(
            (owner.context.config as BillingDelegated).eventFlow
        ).first()
}
