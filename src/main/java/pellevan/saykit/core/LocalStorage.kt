package pellevan.saykit.core

/** The key-value store under the name the play-time tracker gives it ([Prefs]). */
interface PreferenceStore

interface LocalStorage {
    fun getPreferenceStore(): PreferenceStore
}
