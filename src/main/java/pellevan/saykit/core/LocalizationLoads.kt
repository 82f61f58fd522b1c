package pellevan.saykit.core

/** The localization loads under the names the load lambdas call: a language's file, and the language set now. */
internal suspend fun LocalizationManager.loadLocalization(language: String) = loadLocalizationFile(language)

/** The remote settings' ad config, under the name the Gson tokens give it. */
internal typealias AdConfig = RemoteSettings.AdConfig

/** The language the loads use: the primary one. */
internal val LanguageConfigImpl.Settings.language: String get() = primaryLanguage
