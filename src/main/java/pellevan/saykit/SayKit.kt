package pellevan.saykit

import android.content.Context
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import pellevan.saykit.core.TrackInterstitialOfferLambda
import pellevan.saykit.core.adManager
import kotlinx.coroutines.launch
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

/** The SDK's facade: the calls a game makes. */
object SayKit {
    private var appContext: AppContext? = null

    /** Creates the SDK's object graph from the application context; later calls do nothing. */
    @JvmStatic
    @Synchronized
    fun initialize(context: Context) {
        if (appContext != null) return
        appContext = AppContext(context).also { ServiceLocator.appContext = it }
        // Part "ads_full": the impression log is read (or begun) at start.
        ServiceLocator.appContext.scope.launch { ImpressionLogManager.loadData() }
    }

    // Part "config": remote config values, its updated callback and manual reload; localization.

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

    // Part "analytics": events and the player signals they carry.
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
    // Notifications and UI (notif_ui)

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
        val type = NotificationTypeConverters().toScheduleType(triggerType)
        services.scope.launch {
            services.localNotifications().add(Notification(id, title, message, deeplink, icon, recurring, type, trigger, 0, null, null))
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
    // Part "ads_banner": mediation

    /** Opens AppLovin's Mediation Debugger once MAX has started. */
    @JvmStatic
    fun showMediationDebugger() {
        val services = ServiceLocator.appContext
        services.scope.launch { services.maxInitializer.showMediationDebugger2() }
    }

    /** Whether an interstitial is loaded and can be shown. */
    @JvmStatic
    fun isInterstitialReady(): Boolean = ServiceLocator.appContext.maxInitializer.isInterstitialReady()

    /** Whether a rewarded ad is loaded and can be shown. */
    @JvmStatic
    fun isRewardedReady(): Boolean = ServiceLocator.appContext.maxInitializer.isRewardedReady()
    // Part "billing": purchases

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

    // Part "billing": the catalogue and the offerwall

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

    // Part "ads_full": interstitial and rewarded ads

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

    /** Tracks that the game could offer an interstitial at [placement] (`interstitial_offer`). */
    @JvmStatic
    fun trackInterstitialOffer(placement: String?, extra: String?) {
        val services = ServiceLocator.appContext
        services.scope.launch { TrackInterstitialOfferLambda(placement, extra)(this) }
    }

    /** The fullscreen ads shown, and the revenue they paid. */
    @JvmStatic
    val adDisplayedFlow: Flow<SayKitAdDisplayedData> get() = ServiceLocator.appContext.fullscreenManager.displayedFlow

    @JvmStatic
    val adRevenuePaidFlow: Flow<SayKitAdRevenuePaidData> get() = ServiceLocator.appContext.fullscreenManager.paidFlow
}
