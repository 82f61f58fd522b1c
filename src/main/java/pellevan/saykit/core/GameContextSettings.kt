package pellevan.saykit.core

import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineScope

interface GameContextSource

/** What [GameContextStore] takes from the container. */
interface ContextHolder {
    val logger: Logger
    val scope: CoroutineScope
    val gameContextSettings: GameContextSettings
}

/** The game context as kept in the prefs. */
class GameContextSettings(private val preferences: SharedPreferences) {
    var gameContextValue: String?
        get() = preferences.getString(KEY, null)
        set(value) = preferences.edit().putString(KEY, value).apply()

    private companion object {
        const val KEY = "SAYKIT_GAME_CONTEXT"
    }
}
