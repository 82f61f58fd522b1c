/*
 * A singleton over the container's shared preferences, looked up on each access; each write
 * applies one key without waiting for the disk write.
 */
package pellevan.saykit.core

import android.content.SharedPreferences

/** The SDK's key-value store: the container's one SharedPreferences. */
object Prefs : PreferenceStore {
    private val preferences: SharedPreferences
        get() = ServiceLocator.appContext.sharedPreferences

    val instance: Prefs get() = this
    val cache: Map<String, *> get() = preferences.all

    /**
     * Only Float entries pass the filter, so the unchecked cast holds for every value kept.
     */
    @Suppress("UNCHECKED_CAST")
    val floats: Map<String, Float> get() = preferences.all.filterValues { it is Float } as Map<String, Float>

    /**
     * A missing key reads as 0.
     */
    fun getInt(key: String): Int = preferences.getInt(key, 0)
    fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()
    fun putString(key: String, value: String?) = preferences.edit().putString(key, value).apply()
    fun putFloat(key: String, value: Float) = preferences.edit().putFloat(key, value).apply()
    fun saveDebug(key: String, value: Int) = putInt(key, value)
}
