package pellevan.saykit

import android.app.Activity
import android.content.Context
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.merge
import pellevan.saykit.core.BannerShowTask
import pellevan.saykit.core.HideBannerLambda
import pellevan.saykit.core.TrackInterstitialOfferLambda
import pellevan.saykit.core.adHandler
import pellevan.saykit.core.adManager
import pellevan.saykit.core.fullscreen
import kotlinx.coroutines.launch
import pellevan.shared.platform.CurrentDuration
import kotlin.time.Duration
import pellevan.saykit.core.AppContext
import pellevan.saykit.core.ImpressionLogManager
import pellevan.saykit.core.RemoteConfig
import pellevan.saykit.core.RemoteConfigManager
import pellevan.saykit.core.ServiceLocator
import pellevan.saykit.core.UserStateService
import pellevan.saykit.core.track
import pellevan.saykit.core.NotificationManager
import pellevan.saykit.core.NotificationPermissionRequest
import pellevan.saykit.core.NotificationTypeConverters
import pellevan.saykit.feature.notification.model.Notification
import pellevan.saykit.core.OpenSupportPageLambda
import pellevan.saykit.core.SupportComponents
import pellevan.saykit.core.BillingTracker
import pellevan.saykit.core.ProductType
import pellevan.saykit.core.TrackGooglePurchaseLambda
import pellevan.saykit.core.WebShopDeepLink
import pellevan.saykit.core.toJson

/** The SDK's facade: the calls a game makes. */
object SayKit {
    private var appContext: AppContext? = null

    /** When the game first called the facade's start (initialize or init). */
    private var startTime: Duration? = null

    /** An init call that came before initialize: it runs once the object graph exists. */
    private var pendingInit: ((AppContext) -> Unit)? = null

    private var initStateCallback: SayKitInitStateChangedCallback? = null

    /**
     * Creates the SDK's object graph from the application context and starts the SDK
     * (`Initializer.initialize`, on the main thread); later calls do nothing.
     */
    @JvmStatic
    @Synchronized
    fun initialize(context: Context) {
        if (appContext != null) return
        if (startTime == null) startTime = CurrentDuration().value
        val services = AppContext(context).also { ServiceLocator.appContext = it }
        appContext = services
        services.initializer.initStateCallback = initStateCallback
        // The game's screen that starts the SDK is followed from here on, before its first resume.
        services.activityTracker().start(context as? Activity)
        // The impression log is read (or begun) at start.
        services.scope.launch { ImpressionLogManager.loadData() }
        services.scope.launch(services.dispatchers().main) { services.initializer.initialize() }
        pendingInit?.invoke(services)
        pendingInit = null
    }

    /**
     * Starts the SDK with the game's [config] (`Initializer.initializeWithConfig`); it may come
     * before or after [initialize], and waits for it.
     */
    @JvmStatic
    @Synchronized
    fun init(config: SayKitConfig, appVersion: String?) {
        val start = startTime ?: CurrentDuration().value.also { startTime = it }
        val startWithConfig = { services: AppContext ->
            services.scope.launch(services.dispatchers().main) { services.initializer.initializeWithConfig(config, appVersion, start) }
            Unit
        }
        val services = appContext
        // As with a started SDK, the first init wins.
        if (services != null) startWithConfig(services) else if (pendingInit == null) pendingInit = startWithConfig
    }

    /** Where the start's states go (Platform, RemoteConfig, Consent, Idfa, Gdpr, Done), on the main thread. */
    @JvmStatic
    @Synchronized
    fun setInitStateChangedCallback(callback: SayKitInitStateChangedCallback?) {
        initStateCallback = callback
        appContext?.initializer?.initStateCallback = callback
    }

    /** The start's state as last sent. */
    @JvmStatic
    val initState: SayKitInitState get() = appContext?.initializer?.initState ?: SayKitInitState.None

    // Remote config values, its updated callback and manual reload; localization.

    /** The remote config as last loaded. */
    @JvmStatic
    val remoteConfig: RemoteConfig get() = RemoteConfigManager.config

    /** The game's own section of the remote config (`game_settings`), as JSON text. */
    @JvmStatic
    val gameSettings: String get() = RemoteConfigManager.config.gameSettingsJson

    /** Called after each refresh of the remote config, also when the fetch failed. */
    @JvmStatic
    var remoteConfigUpdatedCallback: SayKitRemoteConfigUpdatedCallback?
        get() = RemoteConfigManager.updateCallback
        set(value) {
            RemoteConfigManager.updateCallback = value
        }

    /** Asks the live server whether to reload the config, and reloads it when told to. */
    @JvmStatic
    fun reloadConfigManually(source: String): Job =
        ServiceLocator.appContext.scope.launch { RemoteConfigManager.reloadConfigManually(source) }

    /** The game's text for [key] with `{1}..{5}` filled from the arguments given. */
    @JvmStatic
    @JvmOverloads
    fun localize(
        key: String,
        arg1: String? = null,
        arg2: String? = null,
        arg3: String? = null,
        arg4: String? = null,
        arg5: String? = null,
    ): SayKitLocalization = ServiceLocator.appContext.localizations.localize(key, arg1, arg2, arg3, arg4, arg5)

    /** Sends [message] to the live server; [callback] gets its answer ("" when there is none). */
    @JvmStatic
    fun requestLiveServer(callback: SayKitRequestLiveServerCallback, message: String): Job =
        ServiceLocator.appContext.liveRequests.requestLiveServer(callback, message)

    // Events and the player signals they carry.
    private val services: AppContext get() = checkNotNull(appContext) { "SayKit.initialize was not called" }

    /** Tracks a game event: stored, then sent in batches (at once when [privacy] is set). */
    @JvmStatic
    @JvmOverloads
    fun track(
        name: String,
        param1: Long = 0,
        param2: Long = 0,
        param3: Long = 0,
        param4: Long = 0,
        extra: String? = null,
        extra2: String? = null,
        tag: String? = null,
        privacy: Boolean = false,
    ) = services.eventTracker.track(name, privacy = privacy, param1 = param1, param2 = param2, param3 = param3, param4 = param4, extra = extra, extra2 = extra2, tag = tag)

    /**
     * Sets the player id that every event carries (`update_player_id` when it changes); Firebase
     * Analytics and Crashlytics take it as the user id.
     */
    @JvmStatic
    fun updatePlayerId(playerId: String?) {
        services.playerIdProvider.updatePlayerId(playerId)
        services.userIdentity.applyUserId()
    }

    /** Sets the game context that every event carries (trimmed, at most 64 characters; blank clears it). */
    @JvmStatic
    fun setGameContext(value: String?) = services.gameContextProvider.setValue(value)

    /** Sets the player level that every event carries. */
    @JvmStatic
    fun setLevel(level: Int) {
        services.playerState.level = level
    }

    /** Sets the currencies every event carries; a null keeps the default's value. */
    @JvmStatic
    fun setCurrencies(hardCurrency: Int?, softCurrency: Int?) = services.playerState.let {
        it.hardCurrency.value = hardCurrency
        it.softCurrency.value = softCurrency
    }

    /** Sets the currencies events carry while the game has set none. */
    @JvmStatic
    fun setDefaultCurrencies(hardCurrency: Int?, softCurrency: Int?) = services.playerState.let {
        it.defaultHardCurrency.value = hardCurrency
        it.defaultSoftCurrency.value = softCurrency
    }

    /** User-state pings (the remote `ping_events` names which are sent): a level attempt. */
    @JvmStatic
    fun onLevelAttempt() = UserStateService.onLevelAttempt()

    /** A completed level: pings every level from the last completed one up to [level]. */
    @JvmStatic
    fun onLevelCompleted(level: Int) = UserStateService.onLevelCompleted(level)

    @JvmStatic
    fun onSessionStarted() = UserStateService.onSessionStarted()

    /** Time spent watching ads, counted up to 40 s per call. */
    @JvmStatic
    fun addAdSpent(seconds: Int) = UserStateService.addAdSpent(seconds)

    /** A chunk (a stretch of play) begins: `chunk_started`; the interstitial-lost report is checked. */
    @JvmStatic
    fun chunkStarted(name: String, number: Int, extra2: String?, tag: String?) =
        services.chunkTracker.chunkStarted(name, number, extra2, tag)

    /** The current chunk is completed: `chunk_completed` with its play time in whole seconds. */
    @JvmStatic
    fun chunkCompleted(extra2: String?, tag: String?) = services.chunkTracker.chunkCompleted(extra2, tag)

    /** The current chunk is failed: `chunk_failed` with its play time in whole seconds. */
    @JvmStatic
    fun chunkFailed(extra2: String?, tag: String?) = services.chunkTracker.chunkFailed(extra2, tag)
    // Notifications and UI

    /** Sets where deep links for the game go; links that came before are delivered now. */
    @JvmStatic
    fun setDeepLinkReceivedCallback(callback: SayKitDeepLinkReceivedCallback?) {
        val handler = ServiceLocator.appContext.deepLinkHandler()
        handler.callback = callback
        handler.removePendingLinks()
    }

    /** Opens a URL outside the app; false when nothing could open it. */
    @JvmStatic
    fun openUrl(url: String): Boolean = ServiceLocator.appContext.externalBrowser().openUrl(url)

    /**
     * Adds (or replaces) a local notification. [triggerType] is "calendar" (with [trigger] the date
     * fields as JSON: year, month, day, hour, minute, second, weekday) or "interval" (with
     * {"timeInterval": seconds}); a [recurring] one fires again at each match or interval.
     */
    @JvmStatic
    fun addLocalNotification(
        id: String, title: String, message: String?, deeplink: String?, icon: String?,
        recurring: Boolean, triggerType: String, trigger: String,
    ) {
        val services = ServiceLocator.appContext
        // A trigger type or trigger the SDK cannot read is logged, and the notification is not added.
        val type = runCatching { NotificationTypeConverters().toScheduleType(triggerType) }
            .getOrElse { return services.logger.error("[SayKit][addLocalNotification] id=$id", it) }
        services.scope.launch {
            runCatching { services.localNotifications().add(Notification(id, title, message, deeplink, icon, recurring, type, trigger, 0, null, null)) }
                .onFailure { services.logger.error("[SayKit][addLocalNotification] id=$id", it) }
        }
    }

    @JvmStatic
    fun removeLocalNotification(id: String) {
        val services = ServiceLocator.appContext
        services.scope.launch { services.localNotifications().remove(id) }
    }

    @JvmStatic
    fun removeAllLocalNotifications() {
        val services = ServiceLocator.appContext
        services.scope.launch { services.localNotifications().removeAll(this) }
    }

    /** Asks for the notification permission (API 33+), then for the push token. */
    @JvmStatic
    fun requestNotificationPermission() {
        val services = ServiceLocator.appContext
        services.scope.launch(services.dispatchers().main) { NotificationPermissionRequest().run() }
    }

    /** Where the push token (empty when there is none) goes. */
    @JvmStatic
    fun setNotificationTokenCallback(callback: SayKitNotificationTokenReceivedCallback?) {
        NotificationManager.tokenCallback = callback
    }

    /** The player gave the own consent: it is stored with its time. */
    @JvmStatic
    fun grantConsent() = ServiceLocator.appContext.consentStorage().grant()

    /** Opens the support page for a request once an activity of the game is there. */
    @JvmStatic
    fun openSupportPage(requestId: String, extra: String?) {
        val services = ServiceLocator.appContext
        services.scope.launch(services.dispatchers().main) { OpenSupportPageLambda(SupportComponents(services), requestId, extra)() }
    }
    // Mediation

    /** Opens AppLovin's Mediation Debugger once MAX has started. */
    @JvmStatic
    fun showMediationDebugger() {
        val services = ServiceLocator.appContext
        services.scope.launch { services.maxInitializer.showMediationDebugger() }
    }

    /** Whether an interstitial is loaded and can be shown. */
    @JvmStatic
    fun isInterstitialReady(): Boolean = ServiceLocator.appContext.maxInitializer.isInterstitialReady()

    /** Whether a rewarded ad is loaded and can be shown. */
    @JvmStatic
    fun isRewardedReady(): Boolean = ServiceLocator.appContext.maxInitializer.isRewardedReady()
    // Purchases

    /**
     * Buys a product through Play's billing flow on the current activity ([offer] picks a
     * subscription offer); [callback] gets whether it was bought and, with validation on, found valid.
     */
    @JvmStatic
    fun buyProduct(productId: String, productType: ProductType, offer: String?, placement: String?, callback: SayKitPurchaseCallback) {
        val services = ServiceLocator.appContext
        services.scope.launch { callback.invoke(productId, services.billing().purchase(productId, productType, offer, placement)) }
    }

    /** Tracks a purchase the game made through Play Billing itself (`iap_android`). */
    @JvmStatic
    fun trackGooglePurchase(
        productId: String, price: Float, currency: String, offer: String?, placement: String?,
        json: String, signature: String, extra: String?,
    ) {
        val services = ServiceLocator.appContext
        services.scope.launch {
            TrackGooglePurchaseLambda(BillingTracker(services), productId, price, currency, offer, placement, json, signature, extra)(this)
        }
    }

    // The catalogue and the offerwall

    /** Sets the catalogue's page address from the remote config; call it once the config has loaded. */
    @JvmStatic
    fun initializeCatalogue(): Job =
        ServiceLocator.appContext.let { it.scope.launch { it.sayCatalogueManager().initialize() } }

    /** Shows the catalogue for [placement]; [callback] hears when it is shown and hidden. */
    @JvmStatic
    fun showCatalogue(placement: String?, params: String?, callback: SayKitSayCatalogShownCallback?): Job =
        ServiceLocator.appContext.let { it.scope.launch { it.sayCatalogueManager().showCatalogue(placement, params, callback) } }

    /** Tells the catalogue's server that the game offered it ([source]: where). */
    @JvmStatic
    fun trackOffer(source: String?): Job =
        ServiceLocator.appContext.let { it.scope.launch { it.sayCatalogueManager().trackOffer(source) } }

    // In-play ads

    /**
     * Whether an in-play ad of [size] dp (with [position] equal to it) fits centred on ([x], [y]) dp;
     * a rejected placement is reported as `sk_inplay_failed`. An accepted one is where [displayAd] shows.
     */
    @JvmStatic
    fun isValidAdPlacement(x: Int, y: Int, position: Int, size: Int): Boolean =
        ServiceLocator.appContext.adInPlayController.isValidAdPlacement(x, y, position, size)

    /** Shows the best cached in-play ad at the accepted placement, once per run. */
    @JvmStatic
    fun displayAd(placement: String?) {
        val services = ServiceLocator.appContext
        services.scope.launch { services.adInPlayController.displayAd(placement) }
    }

    /**
     * SayPay: which of [productIds] (Play products of [productType]) its web checkout sells in the
     * player's Play Store country; [callback] gets their ids (none when the check fails).
     */
    @JvmStatic
    fun verifySayPayProducts(productIds: List<String>, productType: ProductType, callback: SayKitSayPayProductsCallback) {
        val services = ServiceLocator.appContext
        services.scope.launch {
            val supported = try {
                services.sayPay.supportedProducts(productIds, productType)
            } catch (e: Exception) {
                emptyList()
            }
            callback.invoke(supported)
        }
    }

    /**
     * Opens SayPay's web shop at [url] once an activity of the game is resumed; when the game comes
     * back, [callback] gets the arguments of the deep link the shop returned with as JSON ("" when none came).
     */
    @JvmStatic
    fun showSayPayWebShop(url: String, callback: SayKitWebShopCallback) {
        val services = ServiceLocator.appContext
        services.scope.launch {
            val result = services.sayPay.showWebShop(url)
            callback.invoke(if (result is WebShopDeepLink) result.arguments.toJson() else "")
        }
    }
    /**
     * Opens the offerwall for [placement] ([noAds]: the player has no ads) unless it is open; when it
     * closes, [callback] gets the rewards the server reports.
     */
    @JvmStatic
    fun showOfferwall(placement: String, noAds: Boolean, callback: SayKitOfferwallClosedCallback?) =
        ServiceLocator.appContext.offerwallManager().show(placement, noAds, callback)

    // Interstitial and rewarded ads

    /**
     * Shows an interstitial for [placement]; [callback] runs when it closes, or at once when none
     * may show (mediation not started, no ad ready, premium, a skip timer running).
     */
    @JvmStatic
    fun showInterstitial(placement: String, callback: SayKitInterstitialClosedCallback?) {
        if (!adManager.checkInitialized("showInterstitial")) return callback?.invoke() ?: Unit
        adManager.adHandler.fullscreen.showInterstitial(placement, callback)
    }

    /** Shows a rewarded ad for [placement]; [callback] learns whether the reward was earned. */
    @JvmStatic
    fun showRewarded(placement: String, callback: SayKitRewardedClosedCallback?) {
        if (!adManager.checkInitialized("showRewarded")) return callback?.invoke(false) ?: Unit
        adManager.adHandler.fullscreen.showRewarded(placement, callback)
    }

    /** Shows the banner at the bottom of the screen once one has filled (`show_banner`). */
    @JvmStatic
    fun showBanner() {
        ServiceLocator.appContext.scope.launch { BannerShowTask()(this) }
    }

    /** Hides the banner (`hide_banner`). */
    @JvmStatic
    fun hideBanner() {
        ServiceLocator.appContext.scope.launch { HideBannerLambda()(this) }
    }

    /** Tracks that the game could offer an interstitial at [placement] (`interstitial_offer`). */
    @JvmStatic
    fun trackInterstitialOffer(placement: String?, extra: String?) {
        val services = ServiceLocator.appContext
        services.scope.launch { TrackInterstitialOfferLambda(placement, extra)(this) }
    }

    /** The ads shown (fullscreen and banner), and the revenue they paid. */
    @JvmStatic
    val adDisplayedFlow: Flow<SayKitAdDisplayedData> get() = ServiceLocator.appContext.run { merge(fullscreenManager.displayedFlow, bannerController().displayedFlow) }

    @JvmStatic
    val adRevenuePaidFlow: Flow<SayKitAdRevenuePaidData> get() = ServiceLocator.appContext.run { merge(fullscreenManager.paidFlow, bannerController().paidFlow) }
}
