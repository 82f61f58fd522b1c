package pellevan.saykit.core

import com.google.gson.Gson
import kotlinx.coroutines.coroutineScope
import okhttp3.HttpUrl
import pellevan.shared.common.AppInfo
import pellevan.shared.common.CurrentDateTime
import pellevan.shared.platform.CurrentDuration
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/** Asks the backend for the live-updates settings (GET live/ping). */
internal interface LiveUpdatesPingApi {
    suspend fun loadResponse(request: PingParams): RemoteSettings?
}

/** What one ping reports: the event kind and, for ad events, the ad's figures. */
internal data class PingParams(
    val kind: String,
    val timers: List<Int>? = null,
    val type: String? = null,
    val adUnit: LiveUpdatesAdInfo? = null,
    val payload: String? = null,
    val cpms: List<Number>? = null,
    val replaceReason: String? = null,
    val reload: Boolean = false,
    val dcpm: Double? = null,
)

internal typealias AdUnitType = AdKeyedUnit

internal typealias SerializableDuration = TimeoutValue

/** The state kept in `conversions.json`: the timer and the hashes of the commands handled. */
internal class LiveUpdatesState(val header: StateHeader, val hashes: List<String>) {
    class StateHeader(val timer: SerializableDuration)
}

/** The services LiveUpdatesRepository takes from the container. */
internal interface LiveUpdatesRepositoryDependencies {
    fun getDelayer(): LiveUpdatesServices
    fun getLogger(): LogSink
    fun getGson(): LiveUpdatesServices
    fun getDispatchers(): AppDispatchersImpl
    fun getParamsSource(): LiveUpdatesServices
    fun getAnalytics(): EventTracker
    fun getCrashReporter(): ErrorReporterImpl
}

/** The container seen by LiveUpdatesRepository; also the source of the ping's query values. */
internal class LiveUpdatesServices(private val app: AppContext) : LiveUpdatesRepositoryDependencies {
    override fun getDelayer() = this
    override fun getLogger(): LogSink = app.logger
    override fun getGson() = this
    override fun getDispatchers(): AppDispatchersImpl = app.dispatchers
    override fun getParamsSource() = this
    override fun getAnalytics(): EventTracker = app.analytics
    override fun getCrashReporter(): ErrorReporterImpl = app.crashReporter

    /** Disk access needs nothing to be ready first here. */
    suspend fun waitReady() {}

    val provider get() = this
    fun gson(): Gson = JsonUtils.gson

    val spApp get() = ServiceLocator.appConfigProvider.value
    val idsRepository = Ids(app)
    val vendorIdRepository = Ids(app)
    val installInfo = Ids(app)
    val playingTimeTracker = Ids(app)
    val saykitInfo = Ids(app)
    val remoteSettingsManager = Ids(app)
    val currentDuration: CurrentDuration get() = app.currentDuration
    val appInfo: AppInfo get() = app.appInfo
    val currentDateTime: CurrentDateTime get() = app.currentDateTime
    val edidProvider: EdidHolder get() = app.edidProvider
}

/** The device, install and config values a ping reports, under the names the repository reads. */
internal class Ids(private val app: AppContext) {
    val advertisingId get() = app.advertisingIdProvider.idfa
    val idfv: String get() = app.deviceIdProvider.deviceId
    val firstStartTimestamp get() = app.installTimeSeconds
    fun getPlayingTime(): Duration = app.playtimeProvider.totalSeconds.seconds
    val version: String get() = app.saykitVersion.saykitVersion
    val runtime: RuntimeConfig get() = app.remoteConfig.runtime
}

/** The files directory under the name the repository reads. */
internal val FileLocator.filesDir get() = directory

internal fun AppDispatchersImpl.ioDispatcher() = ioDispatcher

/** The ping's GET, run by [HttpFetchLambda]. */
internal suspend fun LiveUpdatesRepository.fetchUrl(url: HttpUrl): String =
    coroutineScope { HttpFetchLambda(this@fetchUrl, url)(this) }
