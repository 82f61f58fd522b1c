/*
 * Keeps the ad live-updates state and relays ad activity to services.interactor. This state covers
 * banner and native floors, post-bid and interstitial-lite settings, skip params and the timer
 * interval. If isEnabled() holds at construction, the init blocks start three coroutines. One
 * combines the timer flow with foreground state and pushes each distinct State to
 * interactor.state. One forwards everything from eventFlow and adEventFlow to interactor.event.
 * One feeds each LiveUpdatesEvent from interactor.events back into onEvent(event), which applies
 * it under lock. Ad callbacks such as onVideoAdLoaded and bannerAdImpression emit into adEventFlow
 * from scope, and post-bid and interstitial-lite changes merge new values over old ones and log
 * the change to analytics.
 */
package pellevan.saykit.core

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import pellevan.shared.util.clear
import kotlin.time.Duration

internal class LiveUpdatesManager(private val services: AppContext) : AdRepository, LiveUpdatesDependencies, BannerLiveUpdates {
    /**
     * Holds the InterstitialLiteState written by updateInterstitialLiteState; it is null until the
     * first call, so that first state is stored without an analytics event.
     */
    var postBidState: InterstitialLiteState? = null
    /**
     * Current post-bid state as a StateFlow, so collectors see each new value; null until
     * updatePostBidState first runs, and that first value is not sent to analytics.
     */
    val postBidFlow = MutableStateFlow<PostBidState?>(null)

    /**
     * Holds one pending event beyond what collectors take; with DROP_OLDEST, tryEmit from
     * onEvent(event) never fails, and a lagging collector loses the older pending event instead of
     * blocking a caller that holds lock.
     */
    val eventFlow =
        MutableSharedFlow<LiveUpdatesEvent>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /**
     * Without a buffer, emit suspends until active collectors take the event, which is why the ad
     * callbacks emit from a launched coroutine rather than inline.
     */
    val adEventFlow = MutableSharedFlow<LoadEvent>()

    override val config get() = services.remoteConfig
    override val storage get() = services.storage
    override val loaderConfig get() = services.loaderConfig

    override val logger get() = services.logger

    // locked variables
    private var bannerFloors: List<Float>? = null
    private var nativeFloors: List<Float>? = null
    /**
     * onEvent(event) calls this while holding lock. A null or empty list leaves the stored floors
     * as they are, and analytics fires only when a non-empty list differs from the stored one.
     * Example: with stored banner [1.0, 2.0], a call with ([3.0], null) stores [3.0] and logs old
     * {banner [1.0, 2.0]} and new {banner [3.0], native null}; repeating it with ([3.0], [])
     * changes and logs nothing.
     */
    fun updateBannerFloors(formatFloors: List<Float>?, nativeFloors: List<Float>?) {
        val oldBannerFloors = bannerFloors
        val oldNativeFloors = this.nativeFloors

        // Empty lists never replace the stored floors
        formatFloors?.takeIf { it.isNotEmpty() }?.let { bannerFloors = it }

        nativeFloors?.takeIf { it.isNotEmpty() }?.let { this.nativeFloors = it }

        if (formatFloors?.isNotEmpty() == true && formatFloors != oldBannerFloors ||
            nativeFloors?.isNotEmpty() == true && nativeFloors != oldNativeFloors
        ) {
            analytics.logEvent(
                name = "sk_banner_floor_state",
                data = jsonOf("banner" to oldBannerFloors, "native" to oldNativeFloors),
                newData = jsonOf("banner" to formatFloors, "native" to nativeFloors),
            )
        }
    }

    private var videoAdType: AdType? = null
    private var videoAdInfo: LiveUpdatesAdInfo? = null
    private var adShowing = false

    private var bannerFloorCoefficient: Float? = null
    private var nativeFloorCoefficient: Float? = null

    /**
     * Guards the floors, coefficients, adShowing and the post-bid and interstitial-lite updates;
     * onEvent(event), applySettings, getBannerFloors, floorSource and onAdClosed synchronize on
     * it.
     */
    val lock = Any()

    /**
     * Replaced as a whole by each InterstitialSkipParams event; every field starts as null.
     */
    var liveUpdatesSettings = LiveUpdatesInterstitialSkipParams(null, null, null, null)

    fun getBannerFloors(): List<Float>? = synchronized(this.lock) {
        bannerFloors
    }

    /** The banner and native floors as the banner loaders walk them (AppContext.getWaterfall). */
    val floorSource: BannerFloorSource = object : BannerFloorSource {
        override val bannerFloors: List<Number>? get() = getBannerFloors()
        override val nativeFloors: List<Number>? get() = synchronized(lock) { this@LiveUpdatesManager.nativeFloors }
    }

    /** A banner impression ("imp_bnr"), sent while enabled. */
    override fun bannerAdImpression(values: List<String>, adType: AdType) {
        // Dropped entirely while disabled; otherwise emitted from scope because adEventFlow has no
        // buffer and emit may suspend.
        if (!isEnabled()) return
        scope.launch {
            adEventFlow.emit(BannerImpressionEvent(values, adType, null))
        }
    }

    /**
     * Runs after eventFlow, adEventFlow and lock are set up. The collectors start only if the
     * manager is enabled at construction, so a later isEnabled() change can stop forwarding, which
     * is checked per item, but can never start it.
     */
    init {
        logger.log("[LiveUpdates][Manager] enabled=${isEnabled()}")
        if (isEnabled()) {
            scope.launch { onState() }
            scope.launch { onEvent() }
        }
    }

    private suspend fun onState() {
        flow {
            var lastState: State? = null

            combine(
                services.timer.flow,
                services.appLifecycle.isForeground,
            ) { timerState, isForeground ->

                val newState = State(
                    isForeground = isForeground,
                    adShowing = timerState.adShowing,
                    interstitialLiming = timerState.interstitialLiming,
                    interstitialFirstShow = timerState.interstitialFirstShow,
                    delta = timerState.delta,
                    timeout = timerState.timeout,
                    totalTimeout = timerState.totalTimeout,
                )

                // Suppresses a State equal to the previous one, so timer ticks that change none of
                // these fields don't reach interactor.state; lastState is local to the flow
                // builder, so each collection starts fresh.
                if (newState != lastState) {
                    emit(newState)
                    lastState = newState
                }
            }.collect()
        }.collect {
            // Checked per State because the remote config can turn the manager off after the
            // collectors start.
            if (isEnabled()) {
                services.interactor.state.updateState(it)
            }
        }
    }

    /**
     * Both sources share one collector, so events reach interactor.event one at a time in arrival
     * order; each event is logged even when disabled but forwarded only when enabled.
     */
    private suspend fun onEvent() {
        merge(
            eventFlow,
            adEventFlow,
            ).collect {
            logger.log("[LiveUpdates][Manager][onEvent] event=$it")

            if (isEnabled()) {
                services.interactor.event.updateEvent(it)
            }
        }
    }

    /**
     * Requires loaderConfig to be a LoaderConfig, or the cast throws. Payloads are overwritten
     * only when non-null, while ids, floors and loaders are always passed on. Post-bid gets try =
     * null, so the previous try value, or 0, is kept. The two state updates take lock separately,
     * so another thread's onEvent(event) can run between them.
     */
    fun applySettings(settings: AdSettings) {
        val config = loaderConfig as LoaderConfig
        settings.srv_interstitial_payload?.let { config.srvInterstitialPayload = it }
        settings.srv_rewarded_payload?.let { config.srvRewardedPayload = it }

        config.maxsdkInterstitialIds = LoaderConfig.mergeIds(settings.maxsdk_interstitial_ids, settings.maxsdk_interstitial_id)
        config.maxsdkRewardedIds = LoaderConfig.mergeIds(settings.maxsdk_rewarded_ids, settings.maxsdk_rewarded_id)
        config.setFloors(settings.maxsdk_interstitial_floor, settings.maxsdk_rewarded_floor)
        config.setLoaders(settings.interstitial_loaders, settings.rewarded_loaders)

        synchronized(lock) {
            updatePostBidState(
                times = settings.post_bidding_times,
                frequency = settings.post_bidding_frequency,
                coef = settings.post_bidding_coef,
                `try` = null,
            )
        }

        synchronized(lock) {
            updateInterstitialLiteState(
                type = settings.interstitial_lite_type,
                times = settings.interstitial_lite_times,
                networks = settings.interstitial_lite_networks,
                confidence = settings.interstitial_confidence_networks,
            )
        }
    }

    /**
     * Applies one event under lock, and each branch changes only the state tied to its event type.
     */
    fun onEvent(event: LiveUpdatesEvent): Unit = synchronized(lock) {
        logger.log("[LiveUpdates][Manager][onEvent] event=$event")

        when (event) {
            is AdsSettingsEvent -> {
                // Unlike applySettings, this branch leaves the ids alone and also takes banner and
                // native floors from the event.
                val config = loaderConfig as LoaderConfig
                event.srvInterstitialPayload?.let { config.srvInterstitialPayload = it }
                event.srvRewardedPayload?.let { config.srvRewardedPayload = it }
                config.setFloors(event.maxsdkInterstitialFloor, event.maxsdkRewardedFloor)
                config.setLoaders(event.interstitialLoaders, event.rewardedLoaders)

                updateBannerFloors(event.bannerFloors, event.nativeFloors)
            }

            is BannerFloorCoefficient -> {
                logger.log("[LiveUpdates][Manager][onEvent][BannerFloorCoefficient] coefficient=${event.coefficient}")
                bannerFloorCoefficient = event.coefficient
            }

            is InterstitialSkipParams -> {
                liveUpdatesSettings = LiveUpdatesInterstitialSkipParams(
                    event.skipAfterFirstAppStart,
                    event.skipAfterStart,
                    event.skipAfterInterstitial,
                    event.skipAfterRewarded,
                )
            }

            is InterstitialRewardEvent -> {
                adShowing = event.value
            }

            is PostBiddingParams -> {
                updatePostBidState(
                    times = event.times,
                    frequency = event.frequency,
                    coef = event.coef,
                    `try` = event.`try`,
                )
            }

            is InterstitialLiteParams -> {
                updateInterstitialLiteState(
                    type = event.type,
                    times = event.times,
                    networks = event.networks,
                    confidence = event.confidence,
                )
            }

            is TimeoutEvent -> {
                // Requires timer to be a LiveUpdatesTimerImpl. Example with interval 30s: an event
                // of 30s does nothing; 60s clears the timer scope and starts again with 60s; 0 or
                // a negative value stores that value and clears the scope without restarting.
                val liveUpdatesTimer = timer as LiveUpdatesTimerImpl
                val timeout = event.timeout
                // A non-positive timeout stops the timer, a new one restarts it
                if (timeout > Duration.ZERO) {
                    if (timeout != liveUpdatesTimer.interval) {
                        liveUpdatesTimer.interval = timeout
                        liveUpdatesTimer.dependencies.logger.log("[LiveUpdates][Timer][stop]")
                        liveUpdatesTimer.timerScope.clear()
                        liveUpdatesTimer.start(timeout)
                    }
                } else {
                    liveUpdatesTimer.interval = timeout
                    liveUpdatesTimer.dependencies.logger.log("[LiveUpdates][Timer][stop]")
                    liveUpdatesTimer.timerScope.clear()
                }
            }

            is EmitUnitEvent -> {
                // Launched because emitUnitEvents suspends and this block holds lock.
                scope.launch { emitUnitEvents() }
            }

            is RewardEvent -> {
                nativeFloorCoefficient = event.coefficient
            }

            is RequestResult -> {
                // Pushed into eventFlow so the onEvent collector passes it to interactor.event;
                // tryEmit doesn't suspend under lock and, with DROP_OLDEST, doesn't fail.
                eventFlow.tryEmit(event)
            }
        }
    }

    /**
     * Merges each argument over postBidState: a non-null argument wins, else the old field, else a
     * default (Disabled, 0, empty list). An unknown type string becomes Disabled, and network
     * names are lowercased. Example: old state has try_ 3, and a call with type "nope" and times
     * null gives Disabled with try_ 3.
     */
    fun updateInterstitialLiteState(
        type: String?,
        times: Int?,
        networks: List<String>?,
        confidence: List<String>?,
    ) {
        val oldState = postBidState
        val newStatus = type?.let { name -> AdNetworkStatus.all.find { it.value == name } ?: AdNetworkStatus.Disabled }
            ?: oldState?.status ?: AdNetworkStatus.Disabled
        val newTimes = times ?: oldState?.try_ ?: 0
        val newNetworks = networks?.map { it.lowercase() } ?: oldState?.networks ?: emptyList()
        val newConfidence = confidence?.map { it.lowercase() } ?: oldState?.confidence ?: emptyList()

        val newState = InterstitialLiteState(
            status = newStatus,
            try_ = newTimes,
            networks = newNetworks,
            confidence = newConfidence,
        )
        // When the merged state is unchanged, nothing is stored or logged; when there was no old
        // state, the new one is stored without logging.
        if (oldState == newState) return
        postBidState = newState
        if (oldState != null) {
            // newData is built from the raw arguments, not the merged state, so it holds only the
            // fields this call supplied and is null if it supplied none.
            analytics.logEvent(
                name = "sk_interstitial_lite_state",
                data = buildInterstitialLiteJson(
                    type = oldState.status.value,
                    times = oldState.try_,
                    networks = oldState.networks,
                    confidence = oldState.confidence,
                ),
                newData = buildInterstitialLiteJson(
                    type = type,
                    times = times,
                    networks = networks,
                    confidence = confidence,
                ),
            )
        }
    }

    /**
     * Same merge as updateInterstitialLiteState, for PostBidState. Times is capped from above at
     * 10, a frequency not in PostBidFrequency.all becomes Default, and a coef of 0 or less is
     * ignored. Example: old {times 2, coef 1.5} with a call (times 15, coef 0) gives times 10 and
     * coef 1.5, while the logged newData still shows times 15 and coef 0.
     */
    fun updatePostBidState(
        times: Int?,
        frequency: Int?,
        coef: Float?,
        `try`: Int?,
    ) {
        val oldState = postBidFlow.value

        val newTimes = times?.coerceAtMost(10) ?: oldState?.times ?: 1
        val newFrequency = frequency?.let { value -> PostBidFrequency.all.find { it.value == value } ?: PostBidFrequency.Default }
            ?: oldState?.frequency ?: PostBidFrequency.Default
        val newCoef = coef?.takeIf { it > 0f } ?: oldState?.coef ?: 1f
        val newTry = `try` ?: oldState?.try_ ?: 0

        val newState = PostBidState(
            times = newTimes,
            frequency = newFrequency,
            coef = newCoef,
            try_ = newTry,
        )
        if (oldState == newState) return
        // Setting value publishes the new state to postBidFlow collectors.
        postBidFlow.value = newState
        if (oldState != null) {
            analytics.logEvent(
                name = "sk_post_bid_state",
                data = buildPostBiddingJson(
                    times = oldState.times,
                    frequency = oldState.frequency.value,
                    coef = oldState.coef,
                    `try` = oldState.try_,
                ),
                newData = buildPostBiddingJson(
                    times = times,
                    frequency = frequency,
                    coef = coef,
                    `try` = `try`,
                ),
            )
        }
    }

    private suspend fun emitUnitEvents() {
        if (isEnabled()) {
            services.interactor.event.updateEvent(onUnitMediation())
        }
    }

    /**
     * Type and ad info are stored even for types other than Interstitial and Rewarded, which then
     * return before any event. adFetchTime is load end minus load start, e.g. 1200 and 1650 give
     * 450, and only the interstitial event carries doubleCpm.
     */
    fun onVideoAdLoaded(type: AdType, preparedAd: PreparedAd, isReload: Boolean, globalCount: Int, sessionCount: Int, doubleCpm: Double?) {
        if (!isEnabled()) return
        logger.log("[LiveUpdates][Manager][videoAdLoaded] type=$type, adInfo=${preparedAd}, isReload=$isReload, globalCount=$globalCount, sessionCount=$sessionCount, doubleCpm=$doubleCpm")
        videoAdType = type
        val adInfo = LiveUpdatesAdInfo(
            network = preparedAd.ad.networkName,
            adUnitType = preparedAd.adUnitType,
            cpm = preparedAd.ad.revenue,
            floor = preparedAd.floor,
            floorIndex = preparedAd.floorIndex,
            adFetchTime = preparedAd.loadEndTime - preparedAd.loadStartTime,
            globalCount = globalCount,
            sessionCount = sessionCount,
        )
        videoAdInfo = adInfo

        val event = when (type) {
            AdType.Interstitial -> InterstitialLoadEvent(
                isReload,
                preparedAd.payload,
                doubleCpm,
                adInfo,
            )
            AdType.Rewarded -> RewardedLoadEvent(
                isReload,
                preparedAd.payload,
                adInfo,
            )
            else -> return
        }

        scope.launch {
            adEventFlow.emit(event)
        }
    }

    fun onAdClosed(type: AdType) {
        if (!isEnabled()) return
        logger.log("[LiveUpdates][Manager][adClosed] type=$type")
        synchronized(lock) {
            adShowing = false
        }
    }

    /**
     * Builds the same ad info as onVideoAdLoaded but doesn't store it. For interstitials, the
     * mediationInfo argument becomes replacedType and the ad payload becomes mediationInfo; types
     * other than Interstitial and Rewarded return without an event.
     */
    fun onVideoAdImpression(type: AdType, preparedAd: PreparedAd, mediationInfo: String?, globalCount: Int, sessionCount: Int) {
        if (!isEnabled()) return
        logger.log("[LiveUpdates][Manager][videoAdImpression] type=$type, adInfo=${preparedAd}, replaceReason=$mediationInfo, globalCount=$globalCount, sessionCount=$sessionCount")

        val adInfo = LiveUpdatesAdInfo(
            network = preparedAd.ad.networkName,
            adUnitType = preparedAd.adUnitType,
            cpm = preparedAd.ad.revenue,
            floor = preparedAd.floor,
            floorIndex = preparedAd.floorIndex,
            adFetchTime = preparedAd.loadEndTime - preparedAd.loadStartTime,
            globalCount = globalCount,
            sessionCount = sessionCount,
        )

        val event = when (type) {
            AdType.Interstitial -> InterstitialImpressionEvent(
                replacedType = mediationInfo,
                mediationInfo = preparedAd.payload,
                adInfo = adInfo,
            )
            AdType.Rewarded -> ImpressionRewardEvent(
                preparedAd.payload,
                adInfo,
            )
            else -> return
        }

        scope.launch {
           adEventFlow.emit(event)
        }
    }

    /**
     * Read from the global RemoteConfigManager on every call, not from services.remoteConfig, so
     * the result can change at runtime; the manager is enabled when disable_cv_manager is not an
     * ok code.
     */
    fun isEnabled(): Boolean {
        val runtime = RemoteConfigManager.config.runtime
        return !ResultCodes.isOk(runtime.disable_cv_manager)
    }

    override val analytics get() = services.analytics

    override val scope get() = services.scope

    override val timer get() = services.timer

    /**
     * What the interactor makes of a ping reply (and its own start, which restores the saved state
     * and sets the timer) is applied here, while enabled.
     */
    init {
        if (isEnabled()) {
            val interactor = services.interactor
            scope.launch { interactor.events.collect { if (it is LiveUpdatesEvent) onEvent(it) } }
            // Waits until interactor.events has a collector, such as the one launched just above,
            // before running LiveUpdatesInteractorInit, so what that start emits has a subscriber.
            scope.launch {
                interactor.events.subscriptionCount.first { it > 0 }
                LiveUpdatesInteractorInit(interactor).run()
            }
        }
    }

    companion object {
        /**
         * Returns the non-null arguments as a JSON string, or null when every argument is null;
         * e.g. (5, null, null, null) gives {"post_bidding_times":5}.
         */
        fun buildPostBiddingJson(
            times: Int?,
            frequency: Int?,
            coef: Float?,
            `try`: Int?,
        ) = JsonObject().apply {
            times?.let { addProperty("post_bidding_times", it) }
            frequency?.let { addProperty("post_bidding_frequency", it) }
            coef?.let { addProperty("post_bidding_coef", it) }
            `try`?.let { addProperty("post_bidding_try", it) }
        }.takeIf { it.entrySet().isNotEmpty() }?.toString()

        /**
         * Works like buildPostBiddingJson; the lists are serialized as JSON string arrays through
         * JsonUtils.gson.
         */
        fun buildInterstitialLiteJson(
            type: String?,
            times: Int?,
            networks: List<String>?,
            confidence: List<String>?,
        ) = JsonObject().apply {
            type?.let { addProperty("interstitial_lite_type", it) }
            times?.let { addProperty("interstitial_lite_times", it) }
            networks?.let { add("interstitial_lite_networks", JsonUtils.gson.toJsonTree(it, object : TypeToken<List<String>>() {}.type)) }
            confidence?.let { add("interstitial_confidence_networks", JsonUtils.gson.toJsonTree(it, object : TypeToken<List<String>>() {}.type)) }
        }.takeIf { it.entrySet().isNotEmpty() }?.toString()
    }
}
