/*
 * Suspends until the initializer's suspendAction finishes and adds nothing around it.
 */
package pellevan.saykit.core

internal suspend fun runSuspendAction(initializer: Initializer) {
    initializer.suspendAction()
}
