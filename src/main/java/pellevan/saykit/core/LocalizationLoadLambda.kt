/*
 * When invoked, loads the localization for the manager's default language and returns whatever
 * loadLocalization returns.
 */
package pellevan.saykit.core

internal class LocalizationLoadLambda(
    val manager: LocalizationManager,
) {
    suspend operator fun invoke(): Any? {
        val defaultLanguage = manager.defaultLanguage
        return manager.loadLocalization(defaultLanguage)
    }
}
