package pellevan.saykit.core

/** The localization loads under the names the load lambdas call: a language's file, and the language set now. */
internal suspend fun LocalizationManager.loadLocalization(language: String) = loadLocalizationFile(language)

/** The remote settings' ad config, under the name the Gson tokens give it. */
internal typealias AdConfig = RemoteSettings.AdConfig

/** The language the loads use: the primary one. */
internal val LocaleInfo.Settings.language: String get() = primaryLanguage

/** The localization's form of [track]: the event, its time, the localizations' text and an error message. */
internal fun EventTracker.logTimedEvent(type: String, sdkExecutionTime: Long = 0, sdkLocalizations: String? = null, sdkErrorMessage: String? = null) =
    track(type, param1 = sdkExecutionTime, extra = sdkLocalizations, extra2 = sdkErrorMessage)

/** An exception at [place], tracked as `sk_exception`. */
internal fun EventTracker.trackException(place: String, t: Throwable) = track("sk_exception", extra = place, extra2 = t.message)
