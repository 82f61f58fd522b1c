package pellevan.saykit

import android.content.Context
import pellevan.saykit.core.AppContext
import pellevan.saykit.core.ServiceLocator
import pellevan.saykit.core.UserStateService
import pellevan.saykit.core.track

/** The SDK's facade: the calls a game makes. */
object SayKit {
    private var appContext: AppContext? = null

    /** Creates the SDK's object graph from the application context; later calls do nothing. */
    @JvmStatic
    @Synchronized
    fun initialize(context: Context) {
        if (appContext != null) return
        appContext = AppContext(context).also { ServiceLocator.appContext = it }
    }

    // Part "analytics": events and the player signals they carry.
    private val services: AppContext get() = checkNotNull(appContext) { "SayKit.initialize was not called" }

    /** Tracks a game event: stored, then sent in batches (at once when [privacy] is set). */
    @JvmStatic
    @JvmOverloads
    fun track(
        name: String,
        param1: Long = 0,
        param2: Long = 0,
        param3: Long = 0,
        param4: Long = 0,
        extra: String? = null,
        extra2: String? = null,
        tag: String? = null,
        privacy: Boolean = false,
    ) = services.eventTracker.track(name, privacy = privacy, param1 = param1, param2 = param2, param3 = param3, param4 = param4, extra = extra, extra2 = extra2, tag = tag)

    /** Sets the player id that every event carries (`update_player_id` when it changes). */
    @JvmStatic
    fun updatePlayerId(playerId: String?) = services.playerIdProvider.updatePlayerId(playerId)

    /** Sets the game context that every event carries (trimmed, at most 64 characters; blank clears it). */
    @JvmStatic
    fun setGameContext(value: String?) = services.gameContextProvider.setValue(value)

    /** Sets the player level that every event carries. */
    @JvmStatic
    fun setLevel(level: Int) {
        services.playerState.level = level
    }

    /** Sets the currencies every event carries; a null keeps the default's value. */
    @JvmStatic
    fun setCurrencies(hardCurrency: Int?, softCurrency: Int?) = services.playerState.let {
        it.hardCurrency.value = hardCurrency
        it.softCurrency.value = softCurrency
    }

    /** Sets the currencies events carry while the game has set none. */
    @JvmStatic
    fun setDefaultCurrencies(hardCurrency: Int?, softCurrency: Int?) = services.playerState.let {
        it.defaultHardCurrency.value = hardCurrency
        it.defaultSoftCurrency.value = softCurrency
    }

    /** User-state pings (the remote `ping_events` names which are sent): a level attempt. */
    @JvmStatic
    fun onLevelAttempt() = UserStateService.onLevelAttempt()

    /** A completed level: pings every level from the last completed one up to [level]. */
    @JvmStatic
    fun onLevelCompleted(level: Int) = UserStateService.onLevelCompleted(level)

    @JvmStatic
    fun onSessionStarted() = UserStateService.onSessionStarted()

    /** Time spent watching ads, counted up to 40 s per call. */
    @JvmStatic
    fun addAdSpent(seconds: Int) = UserStateService.addAdSpent(seconds)
}
