/*
 * Runs initialTask to completion and only then followUpTask, inside one suspending runSequence
 * call.
 */
package pellevan.saykit.core

internal class SequentialRunner(
    appContext: AppContext,
) : SequenceSource,
    SequenceDelegate by appContext {

    override suspend fun runSequence() {
        initialTask.execute()
        followUpTask.execute()
    }
}
