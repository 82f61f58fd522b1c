/*
 * Forwards every invocation to the owner's pendingAction and ignores the trigger argument.
 */
package pellevan.saykit.core

class PendingActionLambda(
    val owner: ContinuationOwner
) {
    suspend operator fun invoke(trigger: ActionTrigger) {
        owner.pendingAction()
    }
}
