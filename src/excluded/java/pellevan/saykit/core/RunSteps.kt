/*
 * Extension that suspends while the receiving StepRunner runs its execute step.
 */
package pellevan.saykit.core

internal suspend fun StepRunner.runSteps() {
    execute()
}
