package pellevan.saykit.core

/**
 * The remote config: ad places and groups, ad settings, runtime switches, SDK settings and the
 * game's own section (kept as JSON text). ConfigJsonCodec reads and writes it section by section.
 */
class RemoteConfig {
    var ads_places: List<AdPlaceConfig> = emptyList()
    var ads_groups: List<AdGroupConfig> = emptyList()
    var ads_settings: AdSettings = AdSettings()
    var runtime: RuntimeConfig = RuntimeConfig()
    var settings: SettingsConfig = SettingsConfig()
    var gameSettingsJson: String = "{}"

    /**
     * The default ads group: the skip timers live updates hold (the groups of the config give
     * only their names).
     */
    fun findDefaultAdsGroup() =
        ServiceLocator.appContext.liveUpdatesManager.let { RewardedAdsGroup(synchronized(it.lock) { it.liveUpdatesSettings }) }

    /** A copy whose ad settings and runtime can be filled without touching this one. */
    fun DeepCopy(): RemoteConfig = RemoteConfig().also {
        it.ads_places = ads_places
        it.ads_groups = ads_groups
        it.ads_settings = ads_settings.Clone()
        it.runtime = runtime.Clone()
        it.settings = settings
        it.gameSettingsJson = gameSettingsJson
    }
}

/** The config's `settings` section. */
class SettingsConfig {
    var anr_service_enabled: Int = 0
    var anr_service_type: Int = 0
    var anr_service_timeout: Int = 0
    var ping_events: String? = null
}

/** An entry of `ads_places`; no field of it is read. */
class AdPlaceConfig

/** An entry of `ads_groups`. */
class AdGroupConfig(val group: String?)

/** A loader of ads_settings' interstitial/rewarded loaders: its unit id and floors. */
data class AdLoader(val unitId: String, val floors: List<Float>?) {
    val adUnitId: String get() = unitId
}

class AdPlacesReadTypeToken : com.google.gson.reflect.TypeToken<List<AdPlaceConfig>>()
class AdGroupsReadTypeToken : com.google.gson.reflect.TypeToken<List<AdGroupConfig>>()
class SettingsReadTypeToken : com.google.gson.reflect.TypeToken<SettingsConfig>()

/** Parses config JSON into a RemoteConfig in place (ConfigJsonCodec). */
object RemoteConfigParser {
    fun populate(config: RemoteConfig, json: String) = ConfigJsonCodec.applyConfigJson(config, json)
}
