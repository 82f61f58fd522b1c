/*
 * Loads the localization for the language currently set in the manager's language settings.
 */
package pellevan.saykit.core

internal class RemoteFetchJob(
    private val localizationManager: LocalizationManager
) {
    suspend fun fetch() =
        localizationManager.loadLocalization(localizationManager.languageSettings.language)
}
