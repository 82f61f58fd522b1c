/*
 * Stores any value as Gson JSON text under a string preferences key.
 */
package pellevan.saykit.core

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson

suspend fun MutablePreferences.setPreference(key: String, value: Any?, gson: Gson) {
    val stringKey = stringPreferencesKey(key)
    // Null removes the key instead of storing JSON "null".
    if (value == null) {
        remove(stringKey)
    } else {
        set(stringKey, gson.toJson(value))
    }
}
