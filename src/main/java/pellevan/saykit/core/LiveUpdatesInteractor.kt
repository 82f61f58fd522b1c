/*
 * Turns pieces of remote settings into typed events on one shared flow, and replays server
 * commands to Firebase and Facebook analytics. applyConfig, emitAdsSettings and processAdConfig
 * check incoming values and emit events such as TimeoutEvent, AdsSettingsEvent, EnabledTimer and
 * PostBiddingParams. Rejected values are reported through the logger and sk_warning or
 * sk_exception events instead. trackEvents skips commands whose hash it has already handled, and
 * it records the hash of each new one. The timeout and the hash list are saved by persistState and
 * reloaded by restoreState through the live updates repository, while service lookups are
 * forwarded to the app context.
 */
package pellevan.saykit.core

import android.os.Bundle
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex

internal class LiveUpdatesInteractor(
    appContext: AppContext,
) : LiveUpdatesDependencies,
    Services {

    internal val services: Services = appContext

    /**
     * Created with default arguments, so there is no replay or buffer. emit suspends until every
     * current subscriber takes the value, and a value emitted with no subscribers is dropped.
     */
    val events = MutableSharedFlow<Any>()

    internal val mutex: Mutex = Mutex()

    /**
     * These defaults hold until applyConfig runs. Neither persistState nor restoreState touches
     * enabled.
     */
    internal var enabled = true

    internal var timeout = 15.seconds

    /**
     * Hashes of commands already handled by trackEvents. It only grows there, and restoreState
     * replaces it wholesale.
     */
    internal var hashes = emptyList<String>()

    /**
     * Timers from the last accepted ad group, null until emitAdGroups accepts one. They are sent
     * as the extra of the next sk_server_ads_group event.
     */
    private var lastAdsGroups: List<Int>? = null

    init {
        // Logs the field defaults, because init runs before any config or saved state has been
        // applied.
        appContext.loggerLazy.value.info(
            "[LiveUpdates][Interactor] enabled=${enabled}, timer=${timeout}, hashes=${hashes}",
        )
    }

    /**
     * Each Services member forwards to the app context held in services.
     */
    override fun liveUpdatesRepository(): LiveUpdatesRepository = services.liveUpdatesRepository()

    override fun logger(): LogSink = services.logger()

    override fun eventLogger(): EventLogger = services.eventLogger()

    override fun environment(): Environment = services.environment()

    override fun eventTracker(): EventLoggerWrapper = services.eventTracker()

    internal suspend fun applyConfig(config: RemoteSettings.EnabledTimer?) {
        // A null config leaves enabled and timeout unchanged and emits nothing.
        if (config == null) {
            return
        }
        val enabledNew = config.enabled.value
        val timeoutNew = config.timer.value
        enabled = enabledNew
        timeout = timeoutNew
        services.logger().info("[LiveUpdates][Interactor][config] enabled=$enabled, timer=$timeout")
        // The timeout is emitted only when enabled and positive, otherwise zero. For example,
        // enabled=true with 20s emits 20s, while enabled=false with 20s, or enabled=true with 0s,
        // emits Duration.ZERO. The stored timeout keeps the raw value either way.
        events.emit(TimeoutEvent(timeout.takeIf { enabled && it > Duration.ZERO } ?: Duration.ZERO))
    }

    internal suspend fun emitAdsSettings(adsSettings: RemoteSettings.AdsSettings?) {
        if (adsSettings == null) {
            return
        }
        // Copies the eight floor, payload and loader fields unchanged into one event, with no
        // checks.
        events.emit(
            with(adsSettings) {
                AdsSettingsEvent(
                    bannerFloors = bannerFloors,
                    interstitialFloors = interstitialFloors,
                    rewardedFloors = rewardedFloors,
                    nativeFloors = nativeFloors,
                    srvInterstitialPayload = srvInterstitialPayload,
                    srvRewardedPayload = srvRewardedPayload,
                    interstitialLoaders = interstitialLoaders,
                    rewardedLoaders = rewardedLoaders,
                )
            },
        )
    }

    internal fun trackEvents(commands: List<RemoteSettings.Command>) {
        for (command in commands) {
            // Already handled commands are skipped entirely, including logCommand, so a replayed
            // command list is not counted twice.
            if (command.hash in hashes) {
                continue
            }
            val trackers = services.eventTracker() as EventLoggerWrapper
            // Every new command is logged raw before kind-specific handling, even when its kind is
            // unknown or pStr is empty.
            trackers.logCommand(command)
            when (command.kind) {
                "meta_purchase" -> when {
                    command.pFloat > 0f -> trackers.logPurchaseValue(command.pFloat)
                    command.pInt > 0 -> trackers.logPurchaseCount(command.pInt)
                }
                else -> {
                    // The other kinds need an event name in pStr. An empty name or an unrecognised
                    // kind logs nothing beyond logCommand, yet its hash is still recorded below.
                    if (command.pStr.isNotEmpty()) {
                        when (command.kind) {
                            "fire_event" -> when {
                                command.pFloat > 0f -> {
                                    trackers.logFirebase(
                                        command.pStr,
                                        mapOf("value" to command.pFloat),
                                    )
                                }
                                command.pInt > 0 -> {
                                    trackers.logFirebase(
                                        command.pStr,
                                        mapOf("value" to command.pInt),
                                    )
                                }
                                else -> {
                                    trackers.dependencies.firebaseAnalytics().analytics.logEvent(command.pStr, null)
                                }
                            }
                            "fire_event_usd" -> when {
                                command.pFloat > 0f -> {
                                    trackers.logFirebase(
                                        command.pStr,
                                        mapOf(
                                            "value" to command.pFloat,
                                            "currency" to "USD",
                                        ),
                                    )
                                }
                                command.pInt > 0 -> {
                                    trackers.logFirebase(
                                        command.pStr,
                                        mapOf(
                                            "value" to command.pInt,
                                            "currency" to "USD",
                                        ),
                                    )
                                }
                                else -> {
                                    trackers.dependencies.firebaseAnalytics().analytics.logEvent(command.pStr, null)
                                }
                            }
                            "meta_event" -> when {
                                command.pFloat > 0f -> {
                                    trackers.dependencies.facebookLogger().logEventWithValue(
                                        command.pStr,
                                        command.pFloat.toDouble(),
                                        null,
                                    )
                                }
                                command.pInt > 0 -> {
                                    trackers.dependencies.facebookLogger().logEventWithValue(
                                        command.pStr,
                                        command.pInt.toDouble(),
                                        null,
                                    )
                                }
                                else -> trackers.dependencies.facebookLogger().logEvent(command.pStr, null)
                            }
                            "meta_event_usd" -> when {
                                command.pFloat > 0f -> trackers.logUsdEventValue(
                                    command.pStr,
                                    command.pFloat,
                                )
                                command.pInt > 0 -> trackers.logUsdEventCount(
                                    command.pStr,
                                    command.pInt,
                                )
                                else -> trackers.dependencies.facebookLogger().logEvent(command.pStr, null)
                            }
                        }
                    }
                }
            }
            // Recorded after handling, so a command whose logging throws is not marked as handled.
            // A duplicate later in the same list is caught because the check reads the updated
            // list.
            hashes = hashes + command.hash
        }
    }

    /**
     * Fills the Bundle by runtime type: Float, Int and String keep their types, and any other
     * value, including null, is stored as a null string under its key.
     */
    private fun EventLoggerWrapper.logFirebase(
        event: String,
        params: Map<String, Any?>,
    ) = dependencies.firebaseAnalytics().analytics.logEvent(
        event,
        Bundle().apply {
            for ((k, v) in params) {
                when (v) {
                    is Float -> putFloat(k, v)
                    is Int -> putInt(k, v)
                    is String -> putString(k, v)
                    else -> putString(k, null)
                }
            }
        },
    )

    private suspend fun emitInterstitialReward(adConfig: RemoteSettings.AdConfig?) {
        // A missing config or field emits nothing and logs nothing.
        val value = adConfig?.interstitialRewardReplace ?: return
        // Only 0 and 1 map to a RewardReplaceMode. A value such as 2 is reported as an error and
        // as an sk_exception event instead of being emitted.
        if (value in 0..1) {
            events.emit(InterstitialRewardEvent(isInterstitialRewardReplace = RewardReplaceMode.fromValue(value)))
        } else {
            val message = "[LiveUpdates][Interactor][adConfig] Invalid value interstitial_reward_replace=$value"
            services.logger().error(message)
            services.eventLogger().logEvent(
                event = "sk_exception",
                message = message,
            )
        }
    }

    private suspend fun emitAdGroups(adConfig: RemoteSettings.AdConfig?) {
        val timers = adConfig?.timers ?: return
        when {
            // Accepted when there are four timers and either all are -1 or none is negative
            timers.size == 4 && (timers.all { it == -1 } || timers.none { it < 0 }) -> {
                // Logs the accepted timers with the previous accepted set as extra, for example
                // message 0,30,60,90 with a null extra on the first acceptance.
                services.eventLogger().logEvent(
                    event = "sk_server_ads_group",
                    message = timers.joinToString(","),
                    extra = lastAdsGroups?.joinToString(","),
                )
                lastAdsGroups = timers
                events.emit(
                    with(adConfig) {
                        // The emitted timers come from the config's firstTimer through fourthTimer
                        // fields, not from the checked timers list.
                        EnabledTimer(
                            firstTimer = firstTimer,
                            secondTimer = secondTimer,
                            thirdTimer = thirdTimer,
                            fourthTimer = fourthTimer,
                        )
                    },
                )
            }
            else -> {
                // Rejected sets, such as three values or -1,30,60,90, are only warned about and
                // leave lastAdsGroups unchanged.
                val message = "[LiveUpdates][Interactor][adConfig] timers=${timers.joinToString(",")}"
                services.logger().warning(message)
                services.eventLogger().logEvent(
                    event = "sk_warning",
                    message = message,
                )
            }
        }
    }

    private suspend fun emitBannerFloor(adConfig: RemoteSettings.AdConfig?) {
        val coef = adConfig?.bannerFloorCoef ?: return
        // Zero or negative coefficients are warned about and dropped: 0.8 is emitted, 0 and -1 are
        // not.
        if (coef <= 0f) {
            val message = "[LiveUpdates][Interactor][adConfig] banner_floor_coef=$coef"
            services.logger().warning(message)
            services.eventLogger().logEvent(
                event = "sk_warning",
                message = message,
            )
        } else {
            events.emit(BannerFloorCoefficient(coef))
        }
    }

    /**
     * Runs the checks in a fixed order, each emitting at most once, so subscribers see ad group,
     * reward replace and banner floor events before the bidding and lite events.
     */
    internal suspend fun processAdConfig(adConfig: RemoteSettings.AdConfig?) {
        emitAdGroups(adConfig)
        emitInterstitialReward(adConfig)
        emitBannerFloor(adConfig)
        // Any one non-null post-bidding field is enough, and the rest pass as null. For example,
        // only postBiddingCoef=1.2 emits PostBiddingParams(null, null, 1.2, null).
        val shouldEmitPostBiddingParams =
            adConfig?.postBiddingTimes != null ||
                adConfig?.postBiddingFrequency != null ||
                adConfig?.postBiddingCoef != null ||
                adConfig?.postBiddingTry != null
        if (shouldEmitPostBiddingParams) {
            events.emit(
                PostBiddingParams(
                    adConfig?.postBiddingTimes,
                    adConfig?.postBiddingFrequency,
                    adConfig?.postBiddingCoef,
                    adConfig?.postBiddingTry,
                ),
            )
        }
        // Emitted unconditionally, so a null config or a missing preBiddingDelay yields
        // RewardEvent(null).
        events.emit(
            RewardEvent(
                adConfig?.preBiddingDelay,
            ),
        )
        // The network lists count only when non-empty, so a config whose only lite data is empty
        // lists emits nothing.
        val shouldEmitInterstitialLite =
            adConfig?.interstitialLiteType != null ||
                adConfig?.interstitialLiteTimes != null ||
                !adConfig?.interstitialLiteNetworks.isNullOrEmpty() ||
                !adConfig?.interstitialConfidenceNetworks.isNullOrEmpty()
        if (shouldEmitInterstitialLite) {
            events.emit(
                InterstitialLiteParams(
                    adConfig?.interstitialLiteType,
                    adConfig?.interstitialLiteTimes,
                    adConfig?.interstitialLiteNetworks,
                    adConfig?.interstitialConfidenceNetworks,
                ),
            )
        }
    }

    internal suspend fun restoreState() {
        // With no saved state, the current hashes and timeout are kept.
        val saved = services.liveUpdatesRepository().readState() ?: return
        hashes = saved.hashes
        timeout = saved.header.timer.value
    }

    internal suspend fun persistState() {
        val header = LiveUpdatesState.StateHeader(SerializableDuration(timeout))
        val state = LiveUpdatesState(header, hashes)
        services.liveUpdatesRepository().writeState(state)
    }

    /** The manager's state and event sinks are this interactor. */
    val state get() = this
    val event get() = this

    /** The timer state stream has no source in the code, so there is nothing to report. */
    fun updateState(state: State) {}

    /** Each ad event is pinged (LiveUpdatesRequest); other events ask for nothing. */
    suspend fun updateEvent(event: Any) {
        // Only a LoadEvent starts a request. Because of coroutineScope, updateEvent suspends until
        // the request and any coroutines it launches in that scope finish, and a failure there is
        // rethrown to the caller.
        if (event is LoadEvent) coroutineScope { LiveUpdatesRequest(this@LiveUpdatesInteractor, event)(this) }
    }
}
