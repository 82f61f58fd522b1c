package pellevan.saykit.core

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import pellevan.saykit.SayKitConfig

/** The asset `saykit_attribution_settings.json`: which attribution SDK, and its app token. */
class AttributionConfig(val attribution: String, val attributionToken: String)

/** The attribution as kept in the prefs. */
class AttributionData(
    val adjustCache: String,
    val campaign: String,
    val adgroup: String,
    val creative: String,
    val clickLabel: String,
    val trackerToken: String,
    val trackerName: String,
    val fbInstallReferrer: String,
)

/** The reply of live/attribution. */
class AttributionResponse(val retry: Int, val reloadConfig: Int, val success: Int, val error: String?)

/** Starts the Adjust SDK. */
class AdjustService(private val appContext: AppContext) {
    fun initialize(token: String) =
        Adjust.initSdk(AdjustConfig(appContext.context, token, AdjustConfig.ENVIRONMENT_PRODUCTION))
}

/** The JSON bodies of the attribution event and the live/attribution request. */
class AttributionBodyBuilder(private val appContext: AppContext) {
    fun build(attribution: AdjustAttribution): String = fields(attribution).toString()

    fun build(attribution: AdjustAttribution, requestCount: Int): String = fields(attribution).apply {
        addProperty("app_key", appContext.appConfig().appKey)
        addProperty("device_id", appContext.deviceIdProvider.deviceId)
        addProperty("request_count", requestCount)
    }.toString()

    private fun fields(attribution: AdjustAttribution) = JsonObject().apply {
        addProperty("network", attribution.network)
        addProperty("campaign", attribution.campaign)
        addProperty("adgroup", attribution.adgroup)
        addProperty("creative", attribution.creative)
        addProperty("clickLabel", attribution.clickLabel)
        addProperty("trackerToken", attribution.trackerToken)
        addProperty("trackerName", attribution.trackerName)
        addProperty("fbInstallReferrer", attribution.fbInstallReferrer)
    }
}

/** Counters of the attribution flow, kept in the prefs. */
object AttributionCounter {
    fun get(key: String): Int = Prefs.getInt(key)
    fun set(key: String, value: Int) = Prefs.putInt(key, value)
}

/** Whether attribution tagged this user as a smart user; [smartUserEvents] signals it. */
object SmartUserState {
    @Volatile
    var isSmartUser = false
    val smartUserEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
}

/** Tracks an event with one text value. */
object SayEvents {
    fun log(name: String, value: String?) = ServiceLocator.analytics.track(name, extra = value)
}

/** Runs [block] on [dispatcher] in the container's scope, without waiting for it. */
fun runOn(dispatcher: CoroutineDispatcher, block: suspend () -> Unit) {
    ServiceLocator.appContext.coroutineScope.launch(dispatcher) { block() }
}

/** Consent and attribution data as the prefs keep them. */
class PreferencesStoreImpl {
    /** The consent time (`SAYKIT_GDPR_TIMESTAMP`); 0 while no consent is given. */
    val consentStatus: Int get() = Prefs.getInt("SAYKIT_GDPR_TIMESTAMP")

    fun hasConsent(): Boolean = consentStatus > 0

    val attributionData = StringPreference("SAYKIT_ATTRIBUTION_DATA")

    /** The time now (a new start time where the impression log is lost). */
    fun elapsedTimestamp(): kotlin.time.Duration = ServiceLocator.currentDuration.value.value
}

/** What the game set at init. */
class ConfigHolderImpl {
    @Volatile
    var config = SayKitConfig()

    /** The app version the game gave with its config (`SayKit.init`), null until then. */
    @Volatile
    var appVersion: String? = null

    fun version(): String? = appVersion
}

/** Reloads the remote config (RemoteConfigManager.refreshConfig). */
fun interface ConfigReloader {
    suspend fun refreshConfig()
}
