package pellevan.saykit.core

import kotlinx.coroutines.flow.MutableSharedFlow

interface PlayerIdManager

/** What [PlayerIdHolder] takes from the container. */
interface PlayerIdDependencies {
    fun logger(): Logger
    fun playerDataStorage(): PlayerDataStore
    fun analytics(): EventLogger
}

/** The player id as kept in the prefs; [changes] signals each new id. */
object PlayerDataStore {
    private const val KEY = "SAYKIT_PLAYER_ID"

    val lock = Any()
    val changes = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    var playerId: String?
        get() = ServiceLocator.appContext.sharedPreferences.getString(KEY, null)
        set(value) = ServiceLocator.appContext.sharedPreferences.edit().putString(KEY, value).apply()
}
