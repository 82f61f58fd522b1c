/*
 * Passes a consent on/off value to the holder's state handler.
 */
package pellevan.saykit.core

internal class ConsentUpdateLambda(private val holder: ActivityProvider) {
    suspend operator fun invoke(enabled: Boolean) {
        holder.dependencies.stateHandler.setEnabled(enabled)
    }
}
