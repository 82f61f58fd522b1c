package pellevan.saykit.core

import kotlinx.coroutines.flow.MutableSharedFlow

interface PlayerIdManager

interface PlayerIdHolderSource

interface DeviceIdsProvider

interface UserIdentity

/** What [UserIdentityDelegate] takes from the container. */
interface AppComponents {
    fun getLogger(): Logger
    fun getErrorReporter(): ErrorReporter
    fun getDeviceIdsProvider(): DeviceIdsProvider
    fun getPlayerIdHolder(): PlayerIdHolderSource
    fun getAnalyticsReporter(): AnalyticsReporter
}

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
