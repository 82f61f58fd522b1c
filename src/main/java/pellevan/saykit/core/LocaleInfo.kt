package pellevan.saykit.core

import java.util.Locale

/** A locale as lowercase keys; script and region are null where blank. */
internal data class LocaleKey(@JvmField val language: String, val script: String?, val region: String?)

/**
 * The languages localization looks in: the device language (primary), its most specific form
 * with script or else region (secondary, e.g. "pt-br"; the primary where there is neither), and
 * the default language.
 */
class LocaleInfo(locale: Locale) : LocaleInfoProvider {
    class Settings(val primaryLanguage: String, val secondaryLanguage: String)
    class Defaults(val language: String)

    /** The device locale's keys. */
    @JvmField
    internal val current: LocaleKey = LocaleKeys.fromLocale(locale)

    val settings: Settings = current.let { key ->
        Settings(key.language, listOfNotNull(key.language, key.script ?: key.region).joinToString("-"))
    }
    val defaults = Defaults(DEFAULT_LANGUAGE)

    companion object {
        const val DEFAULT_LANGUAGE = "en"
    }
}
