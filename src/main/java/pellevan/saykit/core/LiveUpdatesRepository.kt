/*
 * Stores a LiveUpdatesState as JSON in a file under the app's files directory, and sends
 * live-update ping requests whose JSON reply is parsed into RemoteSettings. Before touching the
 * file, disk access suspends on the delayer's waitReady, and network fetches run on the IO
 * dispatcher. Serialization, file, network and parsing failures are reported and become a null
 * result or a skipped write, so callers only see that data is absent. The stored state and the
 * ping response are separate: loadResponse never reads or writes the file.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import pellevan.saykit.util.NetworkError
import pellevan.shared.util.asString
import pellevan.shared.util.trimOrNullIfBlank
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Every get...() helper used below comes from the LiveUpdatesServices delegate, which is built
 * once per repository from the same app context.
 */
internal class LiveUpdatesRepository(app: AppContext) : LiveUpdatesPingApi, LiveUpdatesRepositoryDependencies by LiveUpdatesServices(app) {

    /**
     * The path is resolved once at construction and shared by readFromFile and writeToFile; the
     * parent directory is created on write if it is missing.
     */
    private val conversionsFile = File(app.filesDirProvider.value.filesDir.value, "conversions.json")

    /**
     * Any write failure is reported through logError and swallowed, so writeData returns normally
     * even when nothing was saved.
     */
    private suspend fun writeToFile(content: String) {
        getDelayer().waitReady()
        try {
            conversionsFile.parentFile?.mkdirs()
            conversionsFile.writeText(content, Charsets.UTF_8)
        } catch (e: Throwable) {
            logError("[LiveUpdates][Repository][writeToFile]", e)
        }
    }
    /**
     * Returns null when the file is missing, when it is unreadable, and when its JSON does not
     * parse, so callers cannot tell these cases apart; the raw JSON is logged in full first.
     */
    suspend fun readData(): LiveUpdatesState? {
        val json = readFromFile() ?: return null
        getLogger().log("[LiveUpdates][Repository][readData] json=$json")
        try {
            val type = object : TypeToken<LiveUpdatesState>() {}.type
            return getGson().provider.gson().fromJson(json, type)
        } catch (e: Throwable) {
            logError("[LiveUpdates][Repository][deserializeData]", e)
            return null
        }
    }

    /**
     * Returns the fetched body text, or null when the fetch fails.
     */
    suspend fun loadFromNetwork(url: HttpUrl) : String? {
        try {
            return withContext(getDispatchers().ioDispatcher()) {
                fetchUrl(url)
            }
        } catch (e: CancellationException) {
            // Rethrowing lets coroutine cancellation propagate instead of being reported as a
            // failed fetch.
            throw e
        } catch (e: NetworkError) {
            // A NetworkError goes to analytics and the crash reporter as well as the log.
            logError("[LiveUpdates][Repository][loadFromNetwork]", e)
            return null
        } catch (t: Throwable) {
            // Other failures are only logged, not tracked or recorded as crashes.
            getLogger().log("[LiveUpdates][Repository][loadFromNetwork]", t)
            return null
        }
    }

    /**
     * If serialization fails, the method returns before writing, so the previous file content
     * stays in place.
     */
    suspend fun writeData(data: LiveUpdatesState) {
        val json = try {
            val type = object : TypeToken<LiveUpdatesState>() {}.type
            getGson().provider.gson().toJson(data, type)
        } catch (e: Throwable) {
            logError("[LiveUpdates][Repository][serializeData]", e)
            return
        }
        getLogger().log("[LiveUpdates][Repository][writeData] json=$json")
        writeToFile(json)
    }

    /**
     * Builds the ping URL from the params source and the request, fetches it and parses the reply;
     * null means the fetch or the parse failed. Parameters before the apply block are added on
     * every call, and those inside it only when their value is non-null or their flag matches.
     */
    override suspend fun loadResponse(request: PingParams): RemoteSettings? {
        val deps = getParamsSource()
        // firstStartTimestamp is read as seconds and sent as a whole-second count, in the same
        // unit as ptime and ts.
        val url = HttpUrl.Builder()
            .scheme("https")
            .host("live.service.example")
            .addPathSegment("live")
            .addPathSegment("ping")
            .addQueryParameter("v", V_VALUE.asString)
            .addQueryParameter("appKey", deps.spApp.appKey)
            .addQueryParameter("idfa", deps.idsRepository.advertisingId)
            .addQueryParameter("idfv", deps.vendorIdRepository.idfv)
            .addQueryParameter("installTs", deps.installInfo.firstStartTimestamp
                .toDuration(DurationUnit.SECONDS)
                .inWholeSeconds
                .asString)
            .addQueryParameter("kind", request.kind)
            .addQueryParameter("ptime", deps.playingTimeTracker.getPlayingTime().inWholeSeconds.asString)
            .addQueryParameter("saykit", deps.saykitInfo.version.asString)
            .addQueryParameter("segment", deps.remoteSettingsManager.runtime.segment.asString)
            .addQueryParameter("ts", deps.currentDuration.value.inWholeSeconds.asString)
            .addQueryParameter("version", deps.appInfo.version.name)
            .apply {
                val clientTime = deps.currentDateTime.valueWithTimezone
                if (clientTime != null) addQueryParameter("client_time", clientTime)
                val edid = deps.edidProvider.edid
                if (edid != null) addQueryParameter("edid", edid)
                val env = deps.remoteSettingsManager.runtime.saypay_env.trimOrNullIfBlank
                if (env != null) addQueryParameter("env", env)
                // Timers are joined with commas, so [30, 60] becomes timers=30,60; a null list
                // omits the parameter, while an empty list sends it with an empty value.
                request.timers?.joinToString(",")?.let {
                    addQueryParameter("timers", it)
                }
                request.type?.let {
                    addQueryParameter("type", it)
                }
                request.adUnit?.network?.let {
                    addQueryParameter("network", it)
                }
                request.adUnit?.cpm?.let {
                    addQueryParameter("cpm", it.asString)
                }
                request.adUnit?.floor?.let {
                    addQueryParameter("floor", it.asString)
                }
                request.adUnit?.floorIndex?.let {
                    addQueryParameter("floor_index", it.asString)
                }
                request.payload?.let {
                    addQueryParameter("payload", it)
                }
                // For example, 0.1234567 becomes 123456.7, is cut to 123456 and divided back to
                // 0.123456; the list is then sent as a JSON array of floats.
                request.cpms?.let { cpms ->
                    // Truncate each value to six decimal places
                    val rounded = cpms.map { (it.toFloat() * 1000000).toInt() / 1E06F }
                    addQueryParameter("cpms", JsonUtils.toJson(rounded, object : TypeToken<List<Float>>() {}.type))
                }
                if (request.adUnit?.adUnitType == PostBidding) {
                    addQueryParameter("post_bid", 1.asString)
                }
                // For pre-bid units, adFetchTime is sent twice, as fetch_bid_time here and as
                // load_time below, both in whole seconds.
                if (request.adUnit?.adUnitType == PreBidding.instance) {
                    addQueryParameter("pre_bid", 1.asString)
                    request.adUnit?.adFetchTime?.inWholeSeconds?.let {
                        addQueryParameter("fetch_bid_time", it.asString)
                    }
                }
                if (request.adUnit?.adUnitType == LiteAdUnit.INSTANCE) {
                    addQueryParameter("lite", 1.asString)
                }
                request.replaceReason?.let {
                    addQueryParameter("replace_reason", it)
                }
                // reload is a plain Boolean, and false omits the parameter rather than sending 0.
                if (request.reload) {
                    addQueryParameter("reload", 1.asString)
                }
                request.adUnit?.globalCount?.let {
                    addQueryParameter("lc", it.asString)
                }
                request.adUnit?.sessionCount?.let {
                    addQueryParameter("sc", it.asString)
                }
                request.dcpm?.let {
                    addQueryParameter("dcpm", it.asString)
                }
                // load_time is sent for every ad unit that has a fetch time, not only for pre-bid
                // ones.
                request.adUnit?.adFetchTime?.inWholeSeconds?.let {
                    addQueryParameter("load_time", it.asString)
                }
            }
            .build()
        getLogger().log("[LiveUpdates][Repository][loadResponse] url=$url")
        // When the fetch fails, the call ends here before parsing; loadFromNetwork has already
        // reported the failure.
        val json = loadFromNetwork(url) ?: return null
        getLogger().log("[LiveUpdates][Repository][loadResponse] json=$json")
        // A parse failure is reported through logError and returns null, the same as a failed
        // fetch.
        return try {
            val type = object : TypeToken<RemoteSettings>() {}.type
            getGson().provider.gson().fromJson(json, type)
        } catch (e: Throwable) {
            logError("[LiveUpdates][Repository][deserializeResponse]", e)
            return null
        }
    }


    /**
     * Sends one error to three sinks: the logger, an sk_exception analytics event with the tag as
     * details and the error message as reason, and the crash reporter.
     */
    private fun logError(message: String, error: Throwable) {
        getLogger().log(message, error)
        getAnalytics().track("sk_exception", details = message, reason = error.message)
        getCrashReporter().crashlytics.recordException(error)
    }

    /**
     * A missing file gives null without any report; only exceptions from the existence check or
     * the read are reported.
     */
    private suspend fun readFromFile(): String? {
        getDelayer().waitReady()
        try {
            return if (conversionsFile.exists()) {
                conversionsFile.readText(Charsets.UTF_8)
            } else {
                null
            }
        } catch (t: Throwable) {
            logError("[LiveUpdates][Repository][readFromFile]", t)
            return null
        }
    }

    companion object {
        /**
         * Sent as the v query parameter on every ping.
         */
        private const val V_VALUE = 2
    }
}
