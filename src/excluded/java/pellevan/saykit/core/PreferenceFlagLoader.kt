/*
 * Reads one boolean flag from the owner's preferences store using only the first emitted snapshot,
 * and returns null when the key is unset.
 */
package pellevan.saykit.core

import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.flow.first

class PreferenceFlagLoader(
    private val owner: PreferencesOwner
) {
    suspend fun load(): Boolean? {
        return owner.context.getPreferencesStore().data.first()
            .get(booleanPreferencesKey("KEY_2"))
    }
}
