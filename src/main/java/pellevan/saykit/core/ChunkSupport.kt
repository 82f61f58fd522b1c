package pellevan.saykit.core

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/** The chunk tracker as a type. */
interface ChunkTrackerApi

/** What [ChunkTracker] takes from the container. */
interface ChunkDependencies {
    fun getEventSender(): EventSender
    fun getChunkStateProvider(): ChunkStateProvider
    fun getLostTracker(): LostTrackerProvider
    fun getClock(): Clock
    fun getPlatformInfo(): JsonProvider
}

interface ChunkStateProvider

/** The interstitial-lost tracker as the chunk tracker names it. */
interface LostTrackerProvider

/** The SDK's clock ([pellevan.shared.platform.CurrentDuration]) as a type. */
interface Clock

/** The JSON helper ([JsonUtils]) as a type. */
interface JsonProvider

interface KeyValueStorage

/** The prefs of the current chunk: its name, its number and the play time it started at. */
class KeyValueStorageImpl : KeyValueStorage {
    @JvmField
    val chunkName = StringPreference("SAYKIT_CHUNK_NAME")

    @JvmField
    val chunkNumber = IntPreference("SAYKIT_CHUNK_NUMBER")

    @JvmField
    val chunkStartTime = DurationPreference("SAYKIT_CHUNK_START_TIME")
}

/** A text in the prefs under [key] (null while unset). */
class StringPreference(private val key: String) {
    var value: String?
        get() = ServiceLocator.appContext.sharedPreferences.getString(key, null)
        set(value) = Prefs.putString(key, value)

    fun set(value: String) = Prefs.putString(key, value)
}

/** A number in the prefs under [key] (0 while unset). */
class IntPreference(private val key: String) {
    var value: Int
        get() = Prefs.getInt(key)
        set(value) = Prefs.putInt(key, value)
}

/** A Duration in the prefs under [key], kept in milliseconds (zero while unset). */
class DurationPreference(private val key: String) {
    @get:JvmName("getValue_UwyO8pc")
    val value: Duration get() = ServiceLocator.appContext.sharedPreferences.getLong(key, 0).milliseconds

    fun setValue(value: pellevan.saykit.core.jvm.Duration) =
        ServiceLocator.appContext.sharedPreferences.edit().putLong(key, value.unbox().inWholeMilliseconds).apply()
}
