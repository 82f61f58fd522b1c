/*
 * Keeps the SDK's remote config in one shared singleton. At startup it loads the config from a
 * cached file in app storage, or else from a bundled asset that is then copied into storage. It
 * refreshes the config by POSTing device and session details to a config endpoint. A network
 * refresh fills a deep copy of the current config from the response, which is either plain JSON or
 * a payload prefixed with a compression-type int. It then swaps the copy in, applies the logging
 * flags, logs timing and experiment events, and writes the result to storage. Most failures are
 * logged and reported, then end the operation quietly and leave the live config as it was.
 */
package pellevan.saykit.core

import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.github.luben.zstd.ZstdInputStream
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import java.io.ByteArrayInputStream
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

import kotlin.io.use
import kotlin.random.Random
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.withContext

import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.HttpUrl.Companion.toHttpUrl

import okio.BufferedSource
import okio.GzipSource
import okio.buffer
import okio.source

import org.brotli.dec.BrotliInputStream

import pellevan.saykit.SayKitRemoteConfigUpdatedCallback
import pellevan.saykit.util.NetworkError
import pellevan.saykit.util.SayKitThrowable
import pellevan.shared.util.asString

/**
 * All fields are mutable shared state read and written by the suspend methods below. Nothing here
 * guards them against concurrent calls.
 */
internal object RemoteConfigManager {
    /**
     * Set to true only in loadRemoteConfig, once a network response has been parsed and swapped
     * in. No shown code resets it.
     */
    internal var networkLoaded: Boolean = false
    /**
     * Becomes true after a storage or asset load succeeds, or after a network config is also
     * written to storage. A network config whose storage write fails is live, but it leaves this
     * flag unchanged.
     */
    internal var initialized: Boolean = false
    internal var counter: Int = 0
    /**
     * Fallback used when the current runtime.request_config_timeout is zero or negative. It is
     * also the fixed timeout for reloadConfigManually.
     */
    private val defaultTimeoutSeconds = 5
    /**
     * Replaced as a whole, never edited in place, by the load paths. A caller that kept the old
     * reference keeps seeing the old values.
     */
    @JvmField
    internal var config = RemoteConfig()
    /**
     * Invoked on the background dispatcher by refreshConfig and by a reload that
     * reloadConfigManually triggers.
     */
    internal var updateCallback: SayKitRemoteConfigUpdatedCallback? = null
    /**
     * A getter, so the dispatcher is looked up through ServiceLocator on every access.
     */
    private val dispatcher get() = ServiceLocator.dispatchers.value.background.value

    /**
     * Always attempts a network fetch first. It throws only if initialized is still false
     * afterwards, so an earlier storage or asset load is enough even when the fetch fails.
     */
    suspend fun ensureInitialized() {
        fetchRemoteConfig()
        if (!initialized) {
            throw IllegalStateException("Remote config has not been initialized")
        }
    }

    /**
     * The callback fires even when the fetch returned early without changing anything, because
     * loadRemoteConfig fails silently.
     */
    suspend fun refreshConfig() {
        fetchRemoteConfig()
        notifyConfigUpdated()
    }

    private suspend fun notifyConfigUpdated() {
        withContext(dispatcher) {
            updateCallback?.onRemoteConfigUpdated()
        }
    }

    private suspend fun fetchRemoteConfig() {
        loadRemoteConfig()
    }

    /**
     * Any failure along this path returns early and leaves config, networkLoaded and initialized
     * untouched.
     */
    private suspend fun loadRemoteConfig() {
        // Captured before the request, so the timeout, the sent hash and the experiment comparison
        // all refer to the config in place before this fetch.
        val oldConfig = config
        // The "_" parameter is a random nine-digit number from 100000000 to 899999999, so each
        // request URL differs.
        val urlNew = HttpUrl.Builder()
            .scheme("https")
            .host("app.pellevan.io")
            .addPathSegment("config")
            .addPathSegment(ServiceLocator.appConfigProvider.value.appKey)
            .addQueryParameter("_", Random.nextInt(100000000, 900000000).asString)
            .build()

        val dependencies = ServiceLocator.appContext
        val firstStart = dependencies.firstStartSource.isFirstStart

        val json = JsonObject().apply {
            addProperty("device_id", dependencies.deviceIdProvider.deviceId)
            addProperty("device_name", dependencies.systemInfo.name)
            addProperty("device_os", dependencies.systemInfo.os)
            // The same flag also decides, further down, whether the install referrer is added.
            addProperty("first_start", firstStart)
            addProperty("graphics_memory", 0)
            addProperty("hash", config.runtime.hash)
            addProperty("idfa", dependencies.advertisingIdProvider.idfa)
            addProperty("lng", dependencies.languageConfig.value.settings.primaryLanguage)
            // Total RAM in bytes divided by 1048576 gives MiB. For example, 4294967296 bytes
            // becomes 4096.
            addProperty("memory", (dependencies.systemInfo.calculateRam().total / 1048576).toInt())
            addProperty("ptime", dependencies.playtimeProvider.totalSeconds)
            addProperty("saykit", dependencies.saykitVersion.saykitVersion.asString)
            addProperty("v", 3)
            addProperty("version", dependencies.appInfo.version.name)
            dependencies.currentDateTime.getValueWithTimezone()?.let { addProperty("client_time", it) }
            dependencies.edidProvider.edid?.let { addProperty("edid", it) }
            addProperty("session_id", dependencies.sessionIdHolder.sessionId())
            if (firstStart) {
                dependencies.referrer.installReferrer?.let { addProperty("install_referrer", it) }
            }
        }

        // Example: a timeout of 0 or -1 in the old config gives 5 seconds, while 12 gives 12
        // seconds.
        val timeoutSeconds = oldConfig.runtime.request_config_timeout.takeIf { it > 0 } ?: defaultTimeoutSeconds
        // Taken before the dispatcher switch, so fetchDuration covers both the switch and the
        // request.
        val nowStart = ServiceLocator.currentDuration.value.getValue()

        // load returns null after any exception, so a network error ends the refresh here with no
        // further logging.
        val response = withContext(dispatcher) {
            load(urlNew, json.toString(), timeoutSeconds.seconds)
        } ?: return

        val fetchDuration = ServiceLocator.timeDiffer.value.getDiff(nowStart)
        // A response without a body returns without closing anything. A failed status closes the
        // body before returning.
        val body = response.body ?: return
        if (!response.isSuccessful) return body.close()
        val nowDecompress = ServiceLocator.currentDuration.value.getValue()

        // Both the header name and its value must match exactly. A value with parameters such as a
        // charset is treated as plain text.
        val contentType = response.headers.firstOrNull { it.first == "content-type" }?.second
        val compressed = contentType == "application/octet-stream"
        // Parsing writes into this copy, so a read or parse failure never touches the live config.
        val config = oldConfig.DeepCopy()
        // Stays 0 for a plain-text body. For a compressed body it becomes the type's value and is
        // reported in config_loaded.
        var compressionCode = 0

        if (compressed) {
            // Both branches close the body through use, whether parsing succeeds or not.
            compressionCode = withContext(dispatcher) { body.use { readCompressedConfig(it, config) } } ?: return
        } else if (!withContext(dispatcher) { body.use { readConfigText(it, config) } }) {
            return
        }

        val decompressDuration = ServiceLocator.timeDiffer.value.getDiff(nowDecompress)

        // The new config goes live and is applied before the storage write. A failed write
        // therefore still leaves it active but returns before initialized is set.
        networkLoaded = true
        this.config = config
        applyConfig(this.config)

        val eventLogger = ServiceLocator.eventLogger.value
        eventLogger.logTimedEvent(
            "config_loaded",
            fetchDuration.inWholeMilliseconds,
            compressionCode,
            decompressDuration.inWholeMilliseconds,
            0L,
            "network",
            config.runtime.hash
        )

        val experimentsNew = this.config.runtime.applied_experiments
        val experimentsOld = oldConfig.runtime.applied_experiments
        // The old list is passed only when it is non-empty and differs from the new one. Old [a]
        // with new [a] passes null; old [] with new [b] also passes null.
        if (experimentsNew.isNotEmpty()) {
            eventLogger.logEvent(
                "sk_experiments",
                experimentsNew,
                experimentsOld.takeIf { experimentsOld.isNotEmpty() && experimentsOld != experimentsNew }
            )
        }

        // Example: app key k1 and version 2.0 give config_k1_2.0.json.
        val fileName = buildConfigFileName(
            ServiceLocator.appConfigProvider.value.appKey,
            ServiceLocator.appInfo.value.version.name
        )
        val configFile = File(ServiceLocator.fileLocator.value.directory.value, fileName)
        // This overload serializes the config through ConfigJsonCodec. It returns null on failure,
        // which skips setting initialized.
        withContext(dispatcher) {
            writeFileToStorage(configFile, config)
        } ?: return

        initialized = true
    }

    /**
     * Tries the storage copy first, then the bundled asset. The asset text is written into the
     * storage file, so the next start reads the cached copy.
     */
    suspend fun loadFromStorageOrAssets(appKey: String, appVersionName: String) {
        val configFileName = buildConfigFileName(appKey, appVersionName)
        val configFile = File(ServiceLocator.fileLocator.value.directory.value, configFileName)
        // A storage file that exists but fails to parse yields null. That falls through to the
        // asset, whose text then overwrites the file.
        var loadedConfig: RemoteConfig? =
            (if (configFile.exists()) readFileFromStorage(configFile) else null)?.let { deserializeConfig(it, "storage") }

        if (loadedConfig != null) {
            this.config = loadedConfig
            applyConfig(this.config)
            this.initialized = true
            ServiceLocator.logger.value.logDebug("[RemoteConfigManager] Init from storage")
            ServiceLocator.eventLogger.value.logEvent("config_loaded", "cached")
            return
        }

        val fileName = buildSayKitFileName(appKey, appVersionName)
        loadedConfig = loadFromAssets(fileName, configFile)

        // When neither source works, config and initialized stay as they were, and only a warning
        // is logged and sent.
        if (loadedConfig == null) {
            val msg = "[RemoteConfigManager] RemoteConfig cannot be loaded from assets/storage"
            ServiceLocator.logger.value.logWarning(msg)
            ServiceLocator.eventLogger.value.logEvent("sk_warning", msg)
            return
        }

        this.config = loadedConfig
        applyConfig(this.config)
        this.initialized = true
        ServiceLocator.logger.value.logDebug("[RemoteConfigManager] Init from assets")
        ServiceLocator.eventLogger.value.logEvent("config_loaded", "embedded")
    }

    /**
     * Returns null if the storage write fails, even after a successful parse, so the asset config
     * is then not applied.
     */
    private suspend fun loadFromAssets(fileName: String, configFile: File): RemoteConfig? {
        val configString = readFileFromAssets(fileName) ?: return null
        val remoteConfig = deserializeConfig(configString, "assets") ?: return null
        val wrote = writeFileToStorage(configFile, configString)
        return if (wrote == null) null else remoteConfig
    }

    /**
     * If the asset reader is not an AssetReaderImpl, the cast throws, and the error is caught and
     * turned into null like any read error. Cancellation is rethrown so the coroutine still stops.
     */
    private suspend fun readFileFromAssets(fileName: String): String? =
        try {
            val assetReader = ServiceLocator.assetReader.value as AssetReaderImpl
            withContext(assetReader.dependencies.dispatchers.background.value) {
                assetReader.dependencies.context.assets.open(fileName)
                    .bufferedReader()
                    .use { it.readText() }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            val msg = "[RemoteConfigManager][readFileFromAssets]"
            ServiceLocator.logger.value.logError(msg, e)
            ServiceLocator.eventLogger.value.logEvent("sk_exception", msg, e.message)
            ServiceLocator.errorReporter.value.crashlytics.recordException(e)
            null
        }

    /**
     * Not a suspend function, so the read runs on the caller's thread.
     */
    private fun readFileFromStorage(file: File): String? =
        try {
            if (file.exists()) file.readText() else null
        } catch (e: Throwable) {
            val msg = "[RemoteConfigManager][readFileFromStorage]"
            ServiceLocator.logger.value.logError(msg, e)
            ServiceLocator.eventLogger.value.logEvent("sk_exception", msg, e.message)
            ServiceLocator.errorReporter.value.crashlytics.recordException(e)
            null
        }

    /**
     * Any nonzero runtime.debug turns on SDK debug logging. The logger is enabled only when both
     * SayKitLog.enabled and that flag are set. debugMode separately toggles the Facebook SDK's
     * app-event logging and its debug mode.
     */
    private fun applyConfig(config: RemoteConfig) {
        SayKitLog.debugEnabled = config.runtime.debug != 0
        Prefs.instance.saveDebug(SayKitLog.tag, config.runtime.debug)
        ServiceLocator.logger.value.enabled = SayKitLog.enabled && SayKitLog.debugEnabled
        if (config.runtime.debugMode) {
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
            FacebookSdk.setIsDebugEnabled(true)
        } else {
            FacebookSdk.removeLoggingBehavior(LoggingBehavior.APP_EVENTS)
            FacebookSdk.setIsDebugEnabled(false)
        }
    }

    /**
     * Returns false if the body cannot be read as UTF-8. Otherwise it returns populateConfig's
     * result.
     */
    private fun readConfigText(text: BufferedSource, newConfig: RemoteConfig): Boolean =
        runCatching { text.readUtf8() }.map { populateConfig(newConfig, it) }.getOrElse { false }

    /**
     * Returns the compression type code on success and null for an unknown type, a body that
     * cannot be read, or a decompression or parse failure.
     */
    private fun readCompressedConfig(source: BufferedSource, newConfig: RemoteConfig): Int? {
        // A body shorter than the 4-byte int makes readInt throw, which gives null just like an
        // unknown type.
        val type = runCatching { readCompressionType(source) }.getOrNull() ?: return null
        // Everything after the leading int is read into memory, then decompressed in one pass.
        val text = runCatching { source.readByteArray() }.getOrNull()?.let { decompressSafely(it, type) } ?: return null
        return if (populateConfig(newConfig, text)) type.value else null
    }

    // The compressed payload starts with an int that tells its compression type.
    private fun readCompressionType(source: BufferedSource): CompressionType? {
        // okio reads the int as big-endian. Values other than 1, 2 and 3 are reported with the raw
        // value and map to null.
        val rawValue = source.readInt()
        return when (rawValue) {
            2 -> CompressionType.Brotli
            1 -> CompressionType.GZip
            3 -> CompressionType.ZStd
            else -> null
        } ?: run {
            val msg = "[RemoteConfigManager][readCompressionType] type=$rawValue"
            val error = SayKitThrowable(msg)
            ServiceLocator.errorReporter.value.crashlytics.recordException(error)
            null
        }
    }

    /**
     * Each branch decodes the entire decompressed output as UTF-8. A failure is logged and
     * reported, and null is returned.
     */
    private fun decompressSafely(bytes: ByteArray, type: CompressionType): String? =
        runCatching {
            when (type) {
                CompressionType.ZStd -> {
                    ZstdInputStream(ByteArrayInputStream(bytes)).source().buffer().use { it.readUtf8() }
                }
                CompressionType.Brotli -> {
                    BrotliInputStream(ByteArrayInputStream(bytes)).source().buffer().use { it.readUtf8() }
                }
                CompressionType.GZip -> {
                    GzipSource(ByteArrayInputStream(bytes).source()).buffer().use { it.readUtf8() }
                }
            }
        }.onFailure { e ->
            val msg = "[RemoteConfigManager][decompressStringSafety] compressionType=$type"
            ServiceLocator.eventLogger.value.logEvent("sk_exception", "RemoteConfigManager", e.message)
            ServiceLocator.errorReporter.value.crashlytics.recordException(SayKitThrowable(e, msg))
        }.getOrNull()

    /**
     * Returns true only when the parser does not throw. On failure, the full JSON text goes into
     * the reported exception's message.
     */
    private fun populateConfig(config: RemoteConfig, data: String): Boolean = runCatching {
        RemoteConfigParser.populate(config, data)
        true
    }.onFailure { e ->
        val msg = "[RemoteConfigManager][populateConfig] json=$data"
        ServiceLocator.eventLogger.value.logEvent("sk_exception", "RemoteConfigManager", e.message)
        ServiceLocator.errorReporter.value.crashlytics.recordException(SayKitThrowable(e, msg))
    }.getOrElse { false }

    /**
     * Parses into a fresh RemoteConfig, unlike the network path, which fills a copy of the current
     * config. The tag passed in only labels the error report.
     */
    private fun deserializeConfig(json: String, source: String): RemoteConfig? {
        try {
            val cfg = RemoteConfig()
            RemoteConfigParser.populate(cfg, json)
            return cfg
        } catch (e: Throwable) {
            ServiceLocator.eventLogger.value.logEvent(
                "sk_exception",
                "RemoteConfigManager.deserializeConfig: source=$source jsonLength=${json.length}",
                e.message
            )
            val msg = "[RemoteConfigManager][deserializeConfig] source=$source " +
                "jsonLength=${json.length} json=$json"
            ServiceLocator.errorReporter.value.crashlytics.recordException(
                SayKitThrowable(e, msg)
            )
            return null
        }
    }

    private fun writeFileToStorage(file: File, config: RemoteConfig): Unit? =
        writeFileToStorage(file, ConfigJsonCodec.serializeConfig(config))
    /**
     * Returns Unit on success and null on failure, so callers can use ?: return. The mkdirs result
     * is ignored, and writeText replaces the whole file.
     */
    private fun writeFileToStorage(file: File, text: String): Unit? =
        try {
            file.parentFile?.mkdirs()
            file.writeText(text)
        } catch (e: Throwable) {
            val msg = "[RemoteConfigManager][writeFileToStorage]"
            ServiceLocator.logger.value.logError(msg, e)
            ServiceLocator.eventLogger.value.logEvent("sk_exception", msg, e.message)
            ServiceLocator.errorReporter.value.crashlytics.recordException(e)
            null
        }

    /**
     * Returns the body text whatever the HTTP status, because there is no isSuccessful check. Null
     * means load failed or there was no body. The catch covers errors while reading the body.
     */
    private suspend fun postJsonToNetwork(
        url: HttpUrl,
        timeout: Duration,
        json: String
    ): String? {
        val msg = "[RemoteConfigManager][postJsonToNetwork] url=$url"
        ServiceLocator.logger.value.logDebug(msg)
        try {
            return withContext(dispatcher) {
                load(url, json, timeout)?.body?.use { it.readUtf8() }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            ServiceLocator.logger.value.logError(msg, e)
            ServiceLocator.eventLogger.value.logEvent("sk_exception", msg, e.message)
            if (e is NetworkError) {
                ServiceLocator.errorReporter.value.crashlytics.recordException(e)
            }
            return null
        }
    }

    /**
     * Blocking: execute runs the call on the current thread, which is why callers wrap this in
     * withContext(dispatcher). A per-call client derived from the shared one applies the same
     * whole-second value to the call, connect, read and write timeouts.
     */
    private fun load(
        url: HttpUrl,
        json: String,
        timeout: Duration
    ): HttpResponseData? {
        try {
            val httpClientProvider = ServiceLocator.httpClientProvider.value
            val request = Request.Builder()
                .url(url)
                .post(json.toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()
            val timeoutSeconds = timeout.inWholeSeconds
            val call = httpClientProvider.httpClient
                .newBuilder()
                .callTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build()
                .newCall(request)

            val response = call.execute()

            // The body source is returned still open, so the caller must read and close it.
            return HttpResponseData(
                isSuccessful = response.isSuccessful,
                code = response.code,
                message = response.message,
                headers = response.headers.toList(),
                body = response.body?.source()
            )
        } catch (e: Throwable) {
            // Every failure is logged as an event. Only a NetworkError is also reported, together
            // with the URL and the request JSON.
            ServiceLocator.eventLogger.value.logEvent("sk_exception", "RemoteConfigManager", e.message)
            if (e is NetworkError) {
                val msg = "[RemoteConfigManager][load] url=$url, json=$json"
                ServiceLocator.errorReporter.value.crashlytics.recordException(SayKitThrowable(e, msg))
            }
            return null
        }
    }

    /**
     * Asks a second endpoint whether a reload is needed. Only when the reply parses and its
     * reloadConfig is exactly 1 does it refetch the config and notify the callback.
     */
    suspend fun reloadConfigManually(source: String) {
        val url = HttpUrl.Builder()
            .scheme("https")
            .host("live.pellevan.io")
            .addPathSegment("live")
            .addPathSegment("migrate")
            .addQueryParameter("appKey", ServiceLocator.appConfigProvider.value.appKey)
            .addQueryParameter("config_version", ServiceLocator.appVersionProvider.value.version())
            .addQueryParameter("idfa", ServiceLocator.advertisingInfoProvider.value.idfa)
            .addQueryParameter("idfv", ServiceLocator.deviceIdsProvider.value.idfv)
            .addQueryParameter("installTs", ImpressionLogManager.impressionData.firstStartTimestamp.toDuration(DurationUnit.SECONDS).inWholeSeconds.asString)
            .addQueryParameter("saykit", ServiceLocator.configProvider.value.saykitVersion.asString)
            .addQueryParameter("ts", ServiceLocator.currentDuration.value.getValue().inWholeSeconds.asString)
            .addQueryParameter("version", ServiceLocator.appInfo.value.version.name)
            .apply {
                ServiceLocator.currentDateTime.value.getValueWithTimezone()?.let { value ->
                    addQueryParameter("client_time", value)
                }
                ServiceLocator.deviceIdsSource.value.edid?.let { value ->
                    addQueryParameter("edid", value)
                }
            }
            .build()
            .toString()
        // The request body carries only the source string. The device details travel as query
        // parameters.
        val jsonString = JsonObject().apply { addProperty("source", source) }.toString()
        // Logged before the request, so the event is recorded even when the request fails.
        EventLog.log("config_migration", source, null)
        // Returns without any reload when the POST fails or there is no body.
        val jsonResult =
            postJsonToNetwork(url.toHttpUrl(), defaultTimeoutSeconds.seconds, jsonString) ?: return

        var fromJsonResult: ReloadInfo?
        try {
            SayKitLog.info("SayKit: ReloadConfigManually: $jsonResult")
            // A reply that fails to parse is treated like a missing reply and causes no reload.
            fromJsonResult = JsonUtils.fromJson(jsonResult, object : TypeToken<ReloadInfo>() {}.type) as ReloadInfo?
        } catch (e: Throwable) {
            SayKitLog.info("SayKit: ReloadConfigManually error: ${e.message}")
            fromJsonResult = null
        }

        if (fromJsonResult?.reloadConfig == 1) {
            SayKitLog.info("SayKit: ReloadConfigManually: Reload Config")
            fetchRemoteConfig()
            notifyConfigUpdated()
        }
    }

    private fun buildConfigFileName(appKey: String, appVersionName: String) =
        "config_${appKey}_${appVersionName}.json"

    /**
     * Bundled assets use the saykit_ prefix, while the copy saved in storage uses config_. The two
     * files never share a name.
     */
    private fun buildSayKitFileName(appKey: String, appVersionName: String) =
        "saykit_${appKey}_${appVersionName}.json"
}
