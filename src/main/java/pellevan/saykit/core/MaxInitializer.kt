/*
 * Reads ad-unit IDs and switches from remote config, decides which units the AppLovin MAX SDK is
 * told to initialize and which are reported as excluded from caching, then starts the SDK and
 * publishes it. configureMediation is the single entry point. It fills the ad-unit fields, builds
 * the init configuration, suspends in initializeSdk until the SDK's callback arrives, optionally
 * registers Amazon APS, and starts waterfall-reporting collectors on scope. Only after all of that
 * does it set sdkState, so code waiting on state sees every field already filled. The readiness
 * checks and reportWaterfall read the loaders and analytics reached through the delegated
 * dependencies.
 */
package pellevan.saykit.core

import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.applovin.sdk.AppLovinSdkUtils
import com.google.gson.reflect.TypeToken
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.suspendCancellableCoroutine
import pellevan.shared.util.trimOrNullIfBlank

internal class MaxInitializer(appContext: AppContext) : FlowSource, MediationDependencies by appContext {

    /**
     * These stay null until configureMediation runs with maxsdk_enabled on. List fields are null
     * rather than empty when nothing usable is configured, because each source list passes through
     * ifEmpty { null }.
     */
    var nativeAdUnitIds: List<String>? = null
    var bannerAdUnitIds: List<String>? = null
    var interstitialAdUnitIds: List<String>? = null
    var interstitialPostAdUnitId: String? = null
    var interstitialPreAdUnitId: String? = null
    var interstitialLiteAdUnitId: String? = null
    var rewardedAdUnitIds: List<String>? = null
    var rewardedPostAdUnitId: String? = null
    var rewardedPreAdUnitId: String? = null

    /**
     * Set only when amazon_aps_enabled is on and a non-blank amazon_aps_app_id exists; otherwise
     * they keep their previous value, which starts as null.
     */
    var amazonLeaderSlotId: String? = null
    var amazonBannerSlotId: String? = null
    var amazonInterSlotId: String? = null
    var amazonRewardedSlotId: String? = null

    var inplayAdUnitId: String? = null

    /**
     * Written once, as the last step of configureMediation. If MAX is disabled, it stays null, so
     * isReady stays false and anything waiting on state keeps waiting.
     */
    val sdkState = MutableStateFlow<AppLovinSdk?>(null)

    /** The started SDK, as the in-play start waits for it. */
    override val state: StateFlow<AppLovinSdk?> get() = sdkState

    /** Mediation has started (the lost-interstitial check asks it). */
    fun isReady() = sdkState.value != null

    private val crashReporter = appContext.crashReporter

    /**
     * This is a Lazy, not a format. The tablet check runs on the first .value read, and that
     * result is reused afterwards.
     */
    val adFormat = lazy {
        if (AppLovinSdkUtils.isTablet(context)) MaxAdFormat.LEADER else MaxAdFormat.BANNER
    }

    /**
     * Passes sdkState to ActivityAwaiter.awaitValue and opens the debugger on the SDK that comes
     * back, so the call can suspend until configureMediation finishes.
     */
    suspend fun showMediationDebugger() {
        ActivityAwaiter.awaitValue(sdkState).showMediationDebugger()
    }

    /**
     * The Crashlytics keys are set before the enabled check, so crash reports carry them even when
     * MAX is switched off.
     */
    suspend fun configureMediation() {
        crashReporter.crashlytics.setCustomKey("mediation", "maxsdk")
        crashReporter.crashlytics.setCustomKey("maxsdk_version", AppLovinSdk.VERSION)

        val isEnabled = adsSettings.maxsdk_enabled.isOk
        // The early return skips SDK start, APS and the waterfall collectors, and leaves sdkState
        // null.
        if (!isEnabled) {
            analytics.log("sk_mediation_error")
            return
        }

        val nativeId = adsSettings.maxsdk_native_id?.trimOrNullIfBlank()
        // The plural list takes priority over the single ID. Entries that trimOrNullIfBlank turns
        // to null are dropped, and a list left empty becomes null so the single ID is used
        // instead. For example, native_ids [" ", ""] with native_id "abc" gives ["abc"].
        val nativeIds = adsSettings.maxsdk_native_ids?.mapNotNull { it.trimOrNullIfBlank() }?.ifEmpty { null }
        val bannerId = adsSettings.maxsdk_banner_id?.trimOrNullIfBlank()
        val bannerIds = adsSettings.maxsdk_banner_ids?.mapNotNull { it.trimOrNullIfBlank() }?.ifEmpty { null }

        nativeAdUnitIds = nativeIds ?: nativeId?.let { listOf(it) }
        bannerAdUnitIds = bannerIds ?: bannerId?.let { listOf(it) }

        val interId = adsSettings.maxsdk_interstitial_id?.trimOrNullIfBlank()
        val interIds = adsSettings.maxsdk_interstitial_ids?.mapNotNull { it.trimOrNullIfBlank() }?.ifEmpty { null }
        val interSlots = adsSettings.interstitial_loaders?.mapNotNull { it?.adUnitId.trimOrNullIfBlank() }?.ifEmpty { null }
        val interPostId = adsSettings.maxsdk_interstitial_post_id?.trimOrNullIfBlank()
        val interPreId = adsSettings.maxsdk_interstitial_pre_id?.trimOrNullIfBlank()
        val interLiteId = adsSettings.interstitial_lite_id?.trimOrNullIfBlank()

        // Fallback order is the interstitial ID list, then the single interstitial ID, then the
        // adUnitIds of interstitial_loaders. The post, pre and lite IDs are kept separately and
        // are not part of this list.
        interstitialAdUnitIds = interIds ?: interId?.let { listOf(it) } ?: interSlots
        interstitialPostAdUnitId = interPostId
        interstitialPreAdUnitId = interPreId
        interstitialLiteAdUnitId = interLiteId

        val rewardedId = adsSettings.maxsdk_rewarded_id?.trimOrNullIfBlank()
        val rewardedIds = adsSettings.maxsdk_rewarded_ids?.mapNotNull { it.trimOrNullIfBlank() }?.ifEmpty { null }
        val rewardedSlots = adsSettings.rewarded_loaders?.mapNotNull { it?.adUnitId.trimOrNullIfBlank() }?.ifEmpty { null }
        val rewardedPostId = adsSettings.maxsdk_rewarded_post_id?.trimOrNullIfBlank()
        val rewardedPreId = adsSettings.maxsdk_rewarded_pre_id?.trimOrNullIfBlank()

        rewardedAdUnitIds = rewardedIds ?: rewardedId?.let { listOf(it) } ?: rewardedSlots
        rewardedPostAdUnitId = rewardedPostId
        rewardedPreAdUnitId = rewardedPreId

        inplayAdUnitId = adsSettings.inplay_id?.trimOrNullIfBlank()

        val disableSelectiveInit = runtimeSettings.disable_selective_init.isOk
        // Null here means setAdUnitIds is never called on the builder. Otherwise the list is built
        // in this order: interstitial (plus post, pre, lite), rewarded (plus post, pre), native,
        // banner, then inplay. Each join concatenates when both sides exist and otherwise keeps
        // whichever is non-null. Duplicates are not removed.
        val selectiveInitAdUnitIds = if (disableSelectiveInit) null else {
            // find interstitial ads
            var unitIds = interstitialAdUnitIds.plusOptional(interstitialPostAdUnitId)
                .plusOptional(interstitialPreAdUnitId)
                .plusOptional(interstitialLiteAdUnitId)
            // find rewarded ads
            val rewardedUnitIds = rewardedAdUnitIds.plusOptional(rewardedPostAdUnitId)
                .plusOptional(rewardedPreAdUnitId)

            // concat all
            unitIds = if (unitIds != null && rewardedUnitIds != null) unitIds + rewardedUnitIds else rewardedUnitIds ?: unitIds
            val nativeUnitIds = nativeAdUnitIds
            unitIds = if (unitIds != null && nativeUnitIds != null) unitIds + nativeUnitIds else nativeUnitIds ?: unitIds
            val bannerUnitIds = bannerAdUnitIds
            unitIds = if (unitIds != null && bannerUnitIds != null) unitIds + bannerUnitIds else bannerUnitIds ?: unitIds

            unitIds.plusOptional(inplayAdUnitId)
        }

        // Only the raw runtime list joined by commas, used solely as extra2 of the analytics event
        // below.
        val disableAdUnitCache = runtimeSettings.disable_ad_unit_cache?.joinToString(",")

        val interstitialUnitIds = interstitialAdUnitIds.plusOptional(interstitialPostAdUnitId)
            .plusOptional(interstitialPreAdUnitId)
            .plusOptional(interstitialLiteAdUnitId)
        val rewardedUnitIds = rewardedAdUnitIds.plusOptional(rewardedPostAdUnitId)
            .plusOptional(rewardedPreAdUnitId)

        // disable_max_cache 1 picks the interstitial units, 2 the rewarded units, and 3 both,
        // interstitial first. Any other value, including null, picks none.
        var maxAdUnitIds = when (runtimeSettings.disable_max_cache) {
            1 -> interstitialUnitIds
            2 -> rewardedUnitIds
            3 -> if (interstitialUnitIds != null && rewardedUnitIds != null) {
                interstitialUnitIds + rewardedUnitIds
            } else {
                rewardedUnitIds ?: interstitialUnitIds
            }
            else -> null
        }
        val disableAdUnitCacheIds = runtimeSettings.disable_ad_unit_cache
        // disable_ad_unit_cache entries are appended after the chosen units, using the same
        // null-aware join.
        maxAdUnitIds = if (maxAdUnitIds != null && disableAdUnitCacheIds != null) {
            maxAdUnitIds + disableAdUnitCacheIds
        } else {
            disableAdUnitCacheIds ?: maxAdUnitIds
        }
        // toSet drops duplicates while keeping first-seen order. For example, mode 1 with
        // interstitial ["a","b"] and a cache list ["b","c"] gives "a,b,c". If both sources are
        // null, the string is null.
        val disableB2BAdUnitIdsString = maxAdUnitIds?.toSet()?.joinToString(",")

        analytics.log(
            "sk_disable_max_cache",
            param1 = runtimeSettings.disable_max_cache,
            extra = disableB2BAdUnitIdsString,
            extra2 = disableAdUnitCache
        )

        // Each comma-separated token is matched exactly, without trimming, against the names below
        // and replaced by an adapter class name. Unknown tokens are dropped. For example,
        // "amazon,foo" yields only the Amazon adapter class. The result is null when nothing
        // matches.
        val mediationAdapters = adsSettings.disabled_networks
            ?.trimOrNullIfBlank()
            ?.let { disabledNetworks ->
                disabledNetworks.split(",")
                    .mapNotNull { network ->
                        when (network) {
                            "amazon" -> "com.applovin.mediation.adapters.AmazonAdMarketplaceMediationAdapter"
                            "bigoAds" -> "com.applovin.mediation.adapters.BigoAdsMediationAdapter"
                            "bidmachine" -> "com.applovin.mediation.adapters.BidMachineMediationAdapter"
                            "bytedance" -> "com.applovin.mediation.adapters.ByteDanceMediationAdapter"
                            "chartboost" -> "com.applovin.mediation.adapters.ChartboostMediationAdapter"
                            "facebook" -> "com.applovin.mediation.adapters.FacebookMediationAdapter"
                            "hyprmx" -> "com.applovin.mediation.adapters.HyprMXMediationAdapter"
                            "inmobi" -> "com.applovin.mediation.adapters.InMobiMediationAdapter"
                            "inneractive" -> "com.applovin.mediation.adapters.InneractiveMediationAdapter"
                            "ironsource" -> "com.applovin.mediation.adapters.IronSourceMediationAdapter"
                            "line" -> "com.applovin.mediation.adapters.LineMediationAdapter"
                            "admob_manager" -> "com.applovin.mediation.adapters.GoogleAdManagerMediationAdapter"
                            "admob" -> "com.applovin.mediation.adapters.GoogleMediationAdapter"
                            "mintegral" -> "com.applovin.mediation.adapters.MintegralMediationAdapter"
                            "moloco" -> "com.applovin.mediation.adapters.MolocoMediationAdapter"
                            "ogury" -> "com.applovin.mediation.adapters.OguryPresageMediationAdapter"
                            "saypromo" -> "com.applovin.mediation.adapters.PelleVanMediationAdapter"
                            "smaato" -> "com.applovin.mediation.adapters.SmaatoMediationAdapter"
                            "unity" -> "com.applovin.mediation.adapters.UnityAdsMediationAdapter"
                            "vungle" -> "com.applovin.mediation.adapters.VungleMediationAdapter"
                            "yso" -> "com.applovin.mediation.adapters.YsoNetworkMediationAdapter"
                            else -> null
                        }
                    }
                    .joinToString(",")
                    .trimOrNullIfBlank()
            }

        // The selective-init list is applied only when non-null, so with disable_selective_init
        // on, no ad-unit list is passed to the builder.
        val initializationConfiguration = AppLovinSdkInitializationConfiguration
            .builder(adsSettings.maxsdk_key, context)
            .setMediationProvider("max")
            .apply {
                if (selectiveInitAdUnitIds != null) {
                    setAdUnitIds(selectiveInitAdUnitIds)
                }
            }
            .build()

        // Both extra parameters and the user identifier are set before initializeSdk is called.
        // The name of the disabled-adapter parameter comes from max_disable_adapter_key in runtime
        // config.
        val sdk = AppLovinSdk.getInstance(context)
        sdk.settings.setExtraParameter("disable_b2b_ad_unit_ids", disableB2BAdUnitIdsString)
        sdk.settings.setExtraParameter(runtimeSettings.max_disable_adapter_key, mediationAdapters)
        sdk.settings.userIdentifier = deviceIdProvider.userId
        initializeSdk(sdk, initializationConfiguration)

        // These run after initialization has completed, so the debugger is opened on an
        // initialized SDK.
        if (runtimeSettings.debug_mediation.isOk) {
            sdk.showMediationDebugger()
            sdk.settings.setCreativeDebuggerEnabled(true)
            sdk.settings.setVerboseLogging(true)
        }

        // adsSettings re-reads RemoteConfigManager on every access, so the snapshot makes the
        // whole APS block read one config object.
        val settingsSnapshot = adsSettings
        val isApsEnabled = settingsSnapshot.amazon_aps_enabled.isOk
        if (isApsEnabled) {
            // init amazon
            val id = settingsSnapshot.amazon_aps_app_id?.trimOrNullIfBlank()

            if (id != null) {
                amazonLeaderSlotId = settingsSnapshot.amazon_aps_banner_leader_slot_id?.trimOrNullIfBlank()
                amazonBannerSlotId = settingsSnapshot.amazon_aps_banner_slot_id?.trimOrNullIfBlank()
                amazonInterSlotId = settingsSnapshot.amazon_aps_inter_slot_id?.trimOrNullIfBlank()
                amazonRewardedSlotId = settingsSnapshot.amazon_aps_rewarded_slot_id?.trimOrNullIfBlank()

                // The cast throws if adsService is not an AmazonAdManager. Its context is the one
                // passed to AdRegistration.getInstance.
                val amazonAnalytics = adsService as AmazonAdManager
                amazonAnalytics.adNetworkInfo = DTBAdNetworkInfo(DTBAdNetwork.MAX)
                AdRegistration.getInstance(id, amazonAnalytics.context)
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
                AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
            }
        }

        // Three collectors are launched on scope before sdkState is set. Banner events pass
        // through BannerWaterfallFilterCollector, while interstitial and rewarded events pass only
        // for the matching waterfall_check values.
        adImpressions.bannerEvents
            .sampleBannerEvents()
            .onEach { event -> reportWaterfall(event.impression, event.eventName) }
            .launchIn(scope)

        interstitialLoader.events
            .filterInterstitialEvents()
            .onEach { event -> reportWaterfall(event.impression, event.eventName) }
            .launchIn(scope)

        sessionManager.events
            .filterRewardedEvents()
            .onEach { event -> reportWaterfall(event.impression, event.eventName) }
            .launchIn(scope)

        // Publishing last ensures ad-unit fields, APS slots and collectors are all in place before
        // anything waiting on state resumes.
        sdkState.value = sdk
    }

    suspend fun initializeSdk(
        sdk: AppLovinSdk,
        configuration: AppLovinSdkInitializationConfiguration
    ) {
        // Suspends until the SDK's init callback fires and resumes with its configuration. The
        // country code is then pushed into CountryCodeImpl, with a blank code stored as null.
        val config = suspendCancellableCoroutine<AppLovinSdkConfiguration> { continuation ->
            sdk.initialize(configuration) { sdkConfiguration -> continuation.resume(sdkConfiguration) }
        }
        (countryCode as CountryCodeImpl).value = config.countryCode.trimOrNullIfBlank()
    }

    /**
     * Both getters read RemoteConfigManager.config on each access, so two reads can differ if the
     * config is replaced in between.
     */
    val adsSettings: AdSettings
        get() = RemoteConfigManager.config.ads_settings

    val runtimeSettings: RuntimeConfig
        get() = RemoteConfigManager.config.runtime

    /**
     * True as soon as any loaded ad is ready. Otherwise it is false only when the main cache is
     * not ready, pre-bidding is either disallowed or its cache is not ready, and the timers'
     * interstitial is missing or not ready.
     */
    fun isInterstitialReady(): Boolean {
        val tracker = interstitialLoader
        if (tracker.loadedAds.values.any { it.isReady }) {
            return true
        }
        if (!tracker.deps.cache.isReady() &&
            (!tracker.isPreBiddingAllowed(false) || !tracker.deps.preBidCache.isReady())
        ) {
            val interstitialAd = tracker.deps.timers.interstitialAd
            if (interstitialAd == null || !interstitialAd.isReady) {
                return false
            }
        }
        return true
    }

    /**
     * True if any MAX ad or the bidding store is ready. Otherwise, while the pre-bid wait is
     * unfinished and pre_bidding_await is on, it is false. Once that wait is over, or the setting
     * is off, the pre-bid store's readiness decides.
     */
    fun isRewardedReady(): Boolean {
        val manager = sessionManager
        if (manager.maxAds.values.any { it.isReady }) {
            return true
        }
        if (!manager.deps.biddingStore.isReady()) {
            if (!manager.preBidAwaitDone &&
                (manager.deps.settingsProvider as RemoteConfigProvider).config.ads_settings.pre_bidding_await.isOk
            ) {
                return false
            }
            return manager.deps.preBidStore.isReady()
        }
        return true
    }

    /**
     * Any serialization failure is recorded to Crashlytics and logged as sk_exception. Returning
     * null lets reportWaterfall still log its event, with that field empty.
     */
    fun serializeWaterfallNetworks(networks: ArrayList<NetworkDescriptor>): String? {
        return try {
            val token = object : TypeToken<MutableList<NetworkDescriptor>>() {}
            JsonUtils.gson.toJson(networks, token.type)
        } catch (e: Throwable) {
            crashReporter.crashlytics.recordException(e)
            analytics.log(
                "sk_exception",
                extra = "[AdMediation][serializeWaterfallNetworks] list=$networks",
                extra2 = e.message
            )
            null
        }
    }

    /**
     * Impressions without adInfo are skipped. Each network response becomes a NetworkDescriptor
     * with latency in whole milliseconds. The event carries the waterfall duration in milliseconds
     * (as Int), the network count, the serialized network list and the impression JSON.
     */
    private fun reportWaterfall(impression: AdImpression, eventName: String) {
        val adInfo = impression.adInfo ?: return
        val waterfall = adInfo as WaterfallInfo
        @Suppress("UNCHECKED_CAST")
        val networks = waterfall.networks.map { network ->
            network as NetworkResponse
            NetworkDescriptor(
                network.name,
                network.placement,
                network.status,
                network.latency.inWholeMilliseconds,
                network.errorCode,
                network.errorMessage
            )
        } as ArrayList<NetworkDescriptor>
        analytics.log(
            eventName,
            param1 = waterfall.duration.inWholeMilliseconds.toInt(),
            param2 = networks.size,
            extra = serializeWaterfallNetworks(networks),
            extra2 = impression.toJson().toString()
        )
    }

    /**
     * Re-emits upstream events only when BannerWaterfallFilterCollector passes them to the emit
     * lambda; that collector also receives this initializer.
     */
    private fun Flow<WaterfallEvent>.sampleBannerEvents(): Flow<WaterfallEvent> = flow {
        collect(BannerWaterfallFilterCollector({ emit(it as WaterfallEvent) }, this@MaxInitializer))
    }

    /** Interstitial waterfalls are reported for runtime.waterfall_check 2, 4 or 5. */
    private fun Flow<WaterfallEvent>.filterInterstitialEvents() = filter { runtimeSettings.waterfall_check in setOf(2, 4, 5) }

    /** Rewarded waterfalls are reported for runtime.waterfall_check 3, 4 or 5. */
    private fun Flow<WaterfallEvent>.filterRewardedEvents() = filter { runtimeSettings.waterfall_check in setOf(3, 4, 5) }
}
