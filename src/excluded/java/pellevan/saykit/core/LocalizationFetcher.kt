/*
 * Loads the localizations for one language through the manager, times the load, logs it and writes
 * each translation to its own file in storage. The manager does all the I/O, decoding, logging and
 * timing, and this class only sets the order of those steps. On any failure it returns null, and
 * nothing is logged as loaded or cached.
 */
package pellevan.saykit.core

import okhttp3.HttpUrl
import pellevan.saykit.util.SayKitThrowable

internal class LocalizationFetcher(
    private val component: LocalizationManager,
    private val apiUrlPrefix: HttpUrl,
    private val language: String,
) {

    suspend fun fetch(): List<LocalizationDto>? {
        val beginTime = component.currentDuration
        // A null source ends the fetch at once with null, and no event is tracked.
        val source = component.loadLocalizationSource(apiUrlPrefix, language) ?: return null

        val localizationDtos = try {
            source.use { component.readSource(it) }
        } catch (e: IllegalStateException) {
            component.eventLogger.track("sk_exception", text = "sk_localization_error", details = e.message)
            SayKitThrowable(e, "[LocalizationManager][loadLocalizations]").let {
                component.crashReporter.recordException(it)
            }
            null
        } catch (t: Throwable) {
            component.eventLogger.track("sk_exception", text = "sk_localization_error", details = t.message)
            null
        }

        if (localizationDtos != null) {
            val timeSpent = component.currentDuration - beginTime
            component.logLoadedLocalizations(localizationDtos, timeSpent)
            cacheTranslations(localizationDtos)
        }

        return localizationDtos
    }

    private fun cacheTranslations(translations: List<LocalizationDto>) {
        translations.forEach {
            // A translation that fails to encode is skipped, and the others are still written.
            val json = component.encodeTranslation(it) ?: return@forEach
            val file = component.getLocalizationFile(it.language)
            component.writeFileToStorage(file, json)
        }
    }
}
