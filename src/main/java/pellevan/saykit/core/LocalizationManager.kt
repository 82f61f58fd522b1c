/*
 * Loads, caches and looks up localized string tables for up to three languages: primary, secondary
 * and default. loadLocalizations fills the three tables from JSON files in app storage. When a
 * stored file is missing or does not parse, it uses a bundled asset instead and copies that asset
 * into storage. fetchRemoteLocalizations posts the hashes it holds to a server, parses the
 * compressed binary reply and replaces the in-memory tables for matching languages; it does not
 * write them to storage. localize then checks the tables in order and fills numbered placeholders.
 * I/O and network failures are logged and become null, while malformed payloads or absent tables
 * throw.
 */
package pellevan.saykit.core

import com.github.luben.zstd.ZstdInputStream
import com.google.gson.JsonObject

import java.io.ByteArrayInputStream
import java.io.File
import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.withContext

import okhttp3.HttpUrl

import okio.BufferedSource
import okio.GzipSource
import okio.buffer
import okio.source

import org.brotli.dec.BrotliInputStream

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import pellevan.saykit.SayKitLocalization
import pellevan.saykit.util.NetworkError
import pellevan.saykit.util.SayKitThrowable
import pellevan.shared.util.trimOrNullIfBlank

/**
 * Members such as fileLocator, eventSender, crashReporter, assetReader, networkClient,
 * dispatchers, session and appConfig come from context through the LocalizationDependencies
 * delegation.
 */
internal class LocalizationManager(context: AppContext) : LocalizationDependencies by context {

    /**
     * Created with no replay, so an emission made while nothing is collecting is dropped.
     */
    val changedFiles = MutableSharedFlow<Set<String>>()

    /**
     * The three tables stay null until loadLocalizations or fetchRemoteLocalizations assigns them,
     * and localize copes with any of them being null.
     */
    var primaryLocalization: LocalizationDto? = null
    var secondaryLocalization: LocalizationDto? = null
    var defaultLocalization: LocalizationDto? = null

    /**
     * languageConfig is read once, at construction, so later changes to it are not seen here; a
     * value that is not a LocaleInfo throws ClassCastException.
     */
    val languageSettings = (context.languageConfig.value as LocaleInfo).settings
    val defaultLanguage = (context.languageConfig.value as LocaleInfo).defaults.language
    /**
     * Being a set, it collapses equal codes; if primary and secondary are both "en", it holds at
     * most two entries.
     */
    val languageCodes = setOf(languageSettings.secondaryLanguage, languageSettings.primaryLanguage, defaultLanguage)

    /**
     * For language "en" this gives localization_en.json inside the storage directory.
     */
    fun localizationFile(language: String): File {
        val rootDir = fileLocator.directory.value
        return File(rootDir, "localization_$language.json")
    }

    // The secondary language wins over the primary one; the default language is the last resort.
    fun localize(key: String, arg1: String?, arg2: String?, arg3: String?, arg4: String?, arg5: String?): SayKitLocalization {
        // The value returned by trimOrNullIfBlank becomes the template; when that is null the
        // lookup falls through to the next table. Only a hit in the default table yields Default
        // rather than Translated.
        return secondaryLocalization?.strings?.get(key)?.trimOrNullIfBlank()?.let { template ->
            SayKitLocalization.Translated(key, formatPlaceholders(template, arg1, arg2, arg3, arg4, arg5))
        } ?: primaryLocalization?.strings?.get(key)?.trimOrNullIfBlank()?.let { template ->
            SayKitLocalization.Translated(key, formatPlaceholders(template, arg1, arg2, arg3, arg4, arg5))
        } ?: defaultLocalization?.strings?.get(key)?.trimOrNullIfBlank()?.let { template ->
            SayKitLocalization.Default(key, formatPlaceholders(template, arg1, arg2, arg3, arg4, arg5))
        } ?: SayKitLocalization.NotFound(key)
    }

    /**
     * A missing file returns null without logging anything; only read failures are reported.
     */
    fun readFileFromStorage(file: File): String? {
        return try {
            if (file.exists()) file.readText() else null
        } catch (t: Throwable) {
            eventSender.logTimedEvent(type = "sk_exception", sdkLocalizations = "sk_localization_error", sdkErrorMessage = t.message)
            crashReporter.crashlytics.recordException(SayKitThrowable(t, "[LocalizationManager][readFileFromStorage] file=$file"))
            null
        }
    }

    /**
     * A serialization failure is logged and reported, then null is returned instead of throwing.
     */
    fun serializeLocalization(localization: LocalizationDto): String? {
        return try {
            JsonUtils.gson.toJson(localization, LocalizationDto::class.java)
        } catch (t: Throwable) {
            eventSender.logTimedEvent(type = "sk_exception", sdkLocalizations = "sk_localization_error", sdkErrorMessage = t.message)
            crashReporter.crashlytics.recordException(SayKitThrowable(t, "[LocalizationManager][serializeLocalization] localization=$localization"))
            null
        }
    }

    /**
     * The existence check comes first, so a missing asset returns null quietly; only read failures
     * are reported.
     */
    suspend fun readFileFromAssets(name: String): String? {
        val hasAsset = assetReader.assetExists(name)
        if (!hasAsset) return null
        return try {
            assetReader.readAsset(name)
        } catch (t: CancellationException) {
            throw t
        } catch (t: Throwable) {
            eventSender.logTimedEvent(type = "sk_exception", sdkLocalizations = "sk_localization_error", sdkErrorMessage = t.message)
            crashReporter.crashlytics.recordException(SayKitThrowable(t, "[LocalizationManager][readFileFromAssets] name=$name"))
            null
        }
    }

    // A block is an int length and the compressed bytes; once unpacked, it holds UTF-8 strings,
    // each prefixed by an unsigned 16-bit length.
    fun readKeys(source: BufferedSource, compressionType: CompressionType): List<String> {
        // okio reads this as a big-endian 4-byte int giving the byte count of the compressed
        // block.
        val size = source.readInt()
        val keysCompressed = source.readByteArray(size.toLong())
        // The whole block is decompressed into memory before any string is parsed.
        val keysUnpacked = when (compressionType) {
            CompressionType.GZip ->
                GzipSource(ByteArrayInputStream(keysCompressed).source()).buffer().use { it.readByteArray() }
            CompressionType.Brotli ->
                BrotliInputStream(ByteArrayInputStream(keysCompressed)).source().buffer().use { it.readByteArray() }
            CompressionType.ZStd ->
                ZstdInputStream(ByteArrayInputStream(keysCompressed)).source().buffer().use { it.readByteArray() }
        }
        return ByteArrayInputStream(keysUnpacked).source().buffer().use { buffered ->
            val strings = mutableListOf<String>()
            while (!buffered.exhausted()) {
                try {
                    // Masking makes the length unsigned: the bytes 0x80 0x00 read as -32768 and
                    // become 32768.
                    val length = buffered.readShort().toInt() and 0xffff
                    strings.add(buffered.readString(length.toLong(), Charsets.UTF_8))
                } catch (e: Exception) {
                    throw IllegalStateException("Corrupted data: failed to read complete string from prefixed length", e)
                }
            }
            strings.toList()
        }
    }

    /**
     * Per language, the layout is a code, a string block read by readKeys, then an 8-byte hash;
     * reading repeats until the source ends.
     */
    fun readTranslations(source: BufferedSource, compressionType: CompressionType, keys: List<String>): List<LocalizationDto> {
        val translations = mutableListOf<LocalizationDto>()

        while (true) {
            // Each language starts with a one-byte length of its code; the end of data ends the list.
            val lengthBuffer = ByteArray(1)
            // read returns -1 at end of stream, which makes languageLength null and stops the
            // loop.
            val languageLength = if (source.read(lengthBuffer) < 1) null else lengthBuffer[0].toLong()
            val languageCode = languageLength?.let { source.readString(it, Charsets.UTF_8) } ?: break
            val translatedStrings = readKeys(source, compressionType)

            // error throws IllegalStateException, so one bad language aborts the whole payload.
            if (translatedStrings.isEmpty()) {
                error("Translations is empty ($languageCode)")
            }
            if (keys.size != translatedStrings.size) {
                error("Keys size != translations size ($languageCode, ${keys.size}, ${translatedStrings.size})")
            }

            // The hash is read as 8 bytes after the string block and decoded as UTF-8.
            val hash = source.readString(8L, Charsets.UTF_8)
            // Strings pair with keys by position, keys[i] to translatedStrings[i]; if a key
            // repeats, toMap keeps the last pairing.
            val strings = keys.mapIndexed { i, key ->
                key to translatedStrings[i]
            }.toMap()
            val localization = LocalizationDto(hash, languageCode, strings)
            translations.add(localization)
        }

        return translations
    }

    /**
     * Id 1 maps to gzip, 2 to Brotli and 3 to Zstandard; any other id throws.
     */
    fun readCompressionType(source: BufferedSource): CompressionType {
        val id = source.readInt()
        val compressionType = when (id) {
            2 -> CompressionType.Brotli
            1 -> CompressionType.GZip
            3 -> CompressionType.ZStd
            else -> null
        } ?: error("Unknown compression type ($id)")

        return compressionType
    }

    /**
     * The payload is a flag byte, a compression id, the key block and then the language entries; a
     * zero flag returns an empty list without reading further.
     */
    fun readLocalizationPayload(source: BufferedSource): List<LocalizationDto> {
        val hasTranslations = source.readByte() != 0.toByte()
        if (!hasTranslations) return emptyList()

        val compressionType = readCompressionType(source)
        val keys = readKeys(source, compressionType)

        if (keys.isEmpty()) error("Keys is empty")

        val translations = readTranslations(source, compressionType, keys)

        if (translations.isEmpty()) error("Localizations is empty")

        return translations
    }

    /**
     * The source label only tags the report; on failure the full JSON text is attached to the
     * crash record.
     */
    fun deserializeLocalization(json: String, source: String): LocalizationDto? {
        return try {
            JsonUtils.gson.fromJson(json, LocalizationDto::class.java)
        } catch (t: Throwable) {
            eventSender.trackException("deserializeLocalization: source=$source jsonLength=${json.length}", t)
            crashReporter.crashlytics.recordException(SayKitThrowable(t, "[LocalizationManager][deserializeLocalization] source=$source  jsonLength=${json.length} json=$json"))
            null
        }
    }

    /**
     * The request uses a 5-second timeout. Every failure is logged as an event, but only
     * NetworkError is also recorded to the crash reporter.
     */
    suspend fun loadBufferedSource(url: HttpUrl, json: String): BufferedSource? {
        return try {
            networkClient.postJsonSource(url, 5.toDuration(DurationUnit.SECONDS), json)
        } catch (t: Throwable) {
            eventSender.logTimedEvent(type = "sk_exception", sdkLocalizations = "sk_localization_error", sdkErrorMessage = t.message)
            if (t is NetworkError) {
                crashReporter.crashlytics.recordException(SayKitThrowable(t, "[LocalizationManager][loadBufferedSource] url=$url, json=$json"))
            }
            null
        }
    }

    /**
     * Failures are logged and not rethrown, so the caller carries on without a stored copy.
     */
    fun writeFileToStorage(file: File, json: String) {
        try {
            file.parentFile?.mkdirs()
            file.writeText(json)
        } catch (t: Throwable) {
            eventSender.logTimedEvent(type = "sk_exception", sdkLocalizations = "sk_localization_error", sdkErrorMessage = t.message)
            crashReporter.crashlytics.recordException(SayKitThrowable(t, "[LocalizationManager][writeFileToStorage] file=$file, json=$json"))
        }
    }

    /**
     * For "en", storage file localization_en.json is tried first, then asset
     * saykit_localization_en.json. The asset is copied to storage only if it parses, so the next
     * call finds it in storage.
     */
    suspend fun loadLocalizationWithFallback(name: String): LocalizationDto? {
        var localization: LocalizationDto? = null
        val file = localizationFile(name)

        readFileFromStorage(file)?.let { json ->
            localization = deserializeLocalization(json, "storage")
        }

        if (localization == null) {
            readFileFromAssets(assetFileName(name))?.let { json ->
                localization = deserializeLocalization(json, "assets")?.also {
                    writeFileToStorage(file, json)
                }
            }
        }

        return localization
    }

    /**
     * An entry with a null hash is skipped. A language that appears twice keeps the hash of its
     * later entry, because addProperty overwrites.
     */
    fun fillJson(localizations: List<LocalizationDto>, out: JsonObject) {
        localizations.forEach { localization ->
            val language = localization.language
            val hash = localization.hash ?: return@forEach
            out.addProperty(language, hash)
        }
    }

    /**
     * The path is /localization/<appKey>. The hashes sent are keyed by language, so tables that
     * share a language collapse into one entry.
     */
    suspend fun fetchRemoteLocalizations() {
        val url = HttpUrl.Builder().scheme("https").host("api.sdk.example")
            .addPathSegment("localization")
            .addPathSegment(appConfig().appKey)
            .build()

        val localizationHashes: MutableMap<String, String?> = mutableMapOf()

        primaryLocalization?.let { localizationHashes.put(it.language, it.hash) }
        secondaryLocalization?.let { localizationHashes.put(it.language, it.hash) }
        defaultLocalization?.let { localizationHashes.put(it.language, it.hash) }

        // session must be a RequestBuilderImpl, or the cast throws.
        val json = (session as RequestBuilderImpl).buildParams(localizationHashes)

        // A null source from a network failure returns early and leaves the tables unchanged. A
        // parse error from readLocalizationPayload is not caught and reaches the caller; use
        // closes the source in both cases.
        val localizations = withContext(dispatchers.ioDispatcher.value) {
            loadBufferedSource(url, json)?.use { readLocalizationPayload(it) }
        } ?: return

        // A language missing from the reply keeps its current table.
        localizations.firstOrNull { it.language == languageSettings.primaryLanguage }?.let {
            primaryLocalization = it
        }

        if (languageSettings.secondaryLanguage != languageSettings.primaryLanguage) {
            localizations.firstOrNull { it.language == languageSettings.secondaryLanguage }?.let {
                secondaryLocalization = it
            }
        }

        // Only the primary language is compared here, so a default equal to the secondary language
        // is still assigned.
        if (languageSettings.primaryLanguage != defaultLanguage) {
            localizations.firstOrNull { it.language == defaultLanguage }?.let {
                defaultLocalization = it
            }
        }
    }

    /**
     * The language field inside the JSON must match the requested name, or IllegalStateException
     * propagates out of loadLocalizations.
     */
    suspend fun loadLocalizationFile(name: String): LocalizationDto? {
        val localization = loadLocalizationWithFallback(name) ?: return null
        if (localization.language != name) error("Languages are not equal (${localization.language}, $name)")
        return localization
    }

    /**
     * Only files that exist on disk are reported, as a set of their paths.
     */
    suspend fun emitChangedFiles() {
        val files = languageCodes
            .map(::localizationFile)
            .filter { it.exists() }
            .map { it.path }
            .toSet()
        changedFiles.emit(files)
    }

    /**
     * Tables load one after another on the I/O dispatcher. With primary, secondary and default all
     * set to "en", only primaryLocalization is loaded.
     */
    suspend fun loadLocalizations() {
        primaryLocalization = withContext(dispatchers.ioDispatcher.value) {
            loadLocalizationFile(languageSettings.primaryLanguage)
        }

        if (languageSettings.secondaryLanguage != languageSettings.primaryLanguage) {
            secondaryLocalization = withContext(dispatchers.ioDispatcher.value) {
                loadLocalizationFile(languageSettings.secondaryLanguage)
            }
        }

        if (languageSettings.primaryLanguage != defaultLanguage) {
            defaultLocalization = withContext(dispatchers.ioDispatcher.value) {
                loadLocalizationFile(defaultLanguage)
            }
        }

        // One loaded table is enough; this throws only when all three are null.
        if (
            primaryLocalization == null &&
            secondaryLocalization == null &&
            defaultLocalization == null
        ) {
            error("Localizations is empty")
        }
    }

    /**
     * The event carries a JSON object that maps each language code to its hash, plus the duration
     * in whole milliseconds; an empty list sends nothing.
     */
    fun logLoadedLocalizations(localizations: List<LocalizationDto>, duration: Duration) {
        if (localizations.isEmpty()) return

        val json = JsonObject()
        fillJson(localizations, json)

        val hashesJson = json.toString()

        eventSender.logTimedEvent(
            type = "sk_localization_load",
            sdkExecutionTime = duration.inWholeMilliseconds,
            sdkLocalizations = hashesJson,
        )
    }

    companion object {
        /**
         * Each marker is replaced once, literally and in order, and a null argument leaves its
         * marker in place. With template "{1} {2}", arg1 "{2}" and arg2 "x", the steps give "{2}
         * {2}" and then "x {2}".
         */
        fun formatPlaceholders(template: String, arg1: String?, arg2: String?, arg3: String?, arg4: String?, arg5: String?): String {
            return template.let {
                if (arg1 != null) it.replaceFirst("{1}", arg1) else it
            }.let {
                if (arg2 != null) it.replaceFirst("{2}", arg2) else it
            }.let {
                if (arg3 != null) it.replaceFirst("{3}", arg3) else it
            }.let {
                if (arg4 != null) it.replaceFirst("{4}", arg4) else it
            }.let {
                if (arg5 != null) it.replaceFirst("{5}", arg5) else it
            }
        }

        /**
         * For "en" this returns saykit_localization_en.json.
         */
        fun assetFileName(name: String): String {
            return "saykit_localization_$name.json"
        }
    }
}
