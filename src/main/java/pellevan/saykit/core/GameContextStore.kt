/*
 * Keeps the current game context in memory, starting from the stored settings value. setValue
 * normalizes each update, ignores updates that do not change the value, and writes changes back to
 * settings on the shared scope.
 */
package pellevan.saykit.core

import kotlinx.coroutines.launch
import kotlin.text.take
import pellevan.shared.util.trimOrNullIfBlank

class GameContextStore(
    context: AppContext
) : GameContextSource,
    ContextHolder by context {

    private var value: String? = context.gameContextSettings.gameContextValue

    fun setValue(value: String?) {
        logger.log("[GameContextStore][update] value=$value")
        // The value is normalized with trimOrNullIfBlank and then cut to at most 64 characters, so
        // a 70-character value keeps only its first 64.
        val newValue = value
            .trimOrNullIfBlank()
            ?.take(64)
        // The comparison uses the normalized value, so repeating an identical update does not
        // launch another store write.
        if (newValue == this.value) {
            return
        }
        this.value = newValue
        // The write runs in a launched coroutine, so gameContext returns the new value before the
        // settings store has it.
        scope.launch {
            gameContextSettings.gameContextValue = newValue
        }
    }

    /** The current game context, as events carry it. */
    val gameContext: String? get() = value
}
