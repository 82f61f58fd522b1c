package pellevan.saykit.core

import java.util.Locale

/**
 * A blank script or country is replaced with `null` in the result [LocaleKey].
 */
internal object LocaleKeys {
    /**
     * Lowercasing uses Locale.ROOT so keys never depend on the device's default locale.
     */
    fun fromLocale(locale: Locale): LocaleKey {
        return LocaleKey(
            language = locale.language.lowercase(Locale.ROOT),
            script = locale.script.ifBlank { null }?.lowercase(Locale.ROOT),
            region = locale.country.ifBlank { null }?.lowercase(Locale.ROOT)
        )
    }
}
