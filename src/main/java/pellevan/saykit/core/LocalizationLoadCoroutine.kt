/*
 * Loads the localization for the owner's language setting, read at call time, and returns the
 * result.
 */
package pellevan.saykit.core

internal class LocalizationLoadCoroutine(private val owner: LocalizationManager) {
    suspend fun load(): Any? {
        val language = owner.languageSettings.language
        return owner.loadLocalization(language)
    }
}
