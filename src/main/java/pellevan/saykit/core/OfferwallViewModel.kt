/*
 * Backs the offerwall screen. On creation it reads placement and no_ads from saved state, builds
 * the page URL from app, device and locale data, and publishes that URL as the initial content
 * state. The screen reports back through openStore, close and onLoadError, while analytics records
 * opened, error and closed events. When the view model is cleared, closing is handed to the
 * offerwall manager.
 */
package pellevan.saykit.core

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import pellevan.shared.util.asString

class OfferwallViewModel(
    advertisingInfo: AdvertisingInfo,
    appConfig: AppConfig,
    versionInfo: VersionInfo,
    countryProvider: CountryProvider,
    deviceIds: DeviceIds,
    val analytics: Analytics,
    localeProvider: LocaleProvider,
    val logger: Logger,
    val manager: OfferwallManager,
    sdkVersionProvider: SdkVersionProvider,
    val packageResolver: StoreLinkResolver,
    val storeOpener: StoreOpener,
    val remoteConfigProvider: RemoteConfigProvider,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * Holds close requests for the screen to collect, and each close call offers one event without
     * suspending.
     */
    val closeEvents = Channel<OfferwallCloseEvent>()

    /**
     * Stays null until close is called, and is sent as extra with the error and closed events.
     */
    var requestId: String? = null
    val offerwallUrl: String
    val state: MutableStateFlow<Any>

    init {
        val placement = savedStateHandle.get<String>("placement")
        val noAds = savedStateHandle.get<Boolean>("no_ads") ?: false
        logger.log("[OfferwallViewModel] placement=$placement, noAds=$noAds")
        // The log line comes before this check, so a missing placement still shows in the log, and
        // a null placement makes construction throw IllegalArgumentException.
        requireNotNull(placement) { "placement is null" }
        val url = HttpUrl.Builder().apply {
            scheme("https")
            host("rewards.example")
            addQueryParameter("appkey", appConfig.appKey)
            addQueryParameter("device_id", deviceIds.deviceId)
            addQueryParameter("idfa", advertisingInfo.advertisingId)
            addQueryParameter("lng", localeProvider.locale.language)
            addQueryParameter("offerwall", 1.asString)
            addQueryParameter("placement", placement)
            addQueryParameter("saykit", sdkVersionProvider.version.asString)
            addQueryParameter("version", versionInfo.versionName())
            // Country and no_ads are added only when known and when true, so noAds set to false
            // yields no no_ads parameter at all.
            countryProvider.country()?.let { addQueryParameter("country", it) }
            if (noAds) {
                addQueryParameter("no_ads", 1.asString)
            }
        }.build()
        offerwallUrl = url.toString()
        state = MutableStateFlow<Any>(OfferwallContentState(offerwallUrl))
        analytics.trackEvent(
            eventName = "sk_ofw_opened",
            type = RemoteConfigStorage.current.runtime.sk_ofw_type,
            params = JsonObject().apply {
                addProperty("no_ads", noAds)
                addProperty("placement", placement)
            }.toString()
        )
    }

    suspend fun openStore(packageName: String?) {
        logger.log("[OfferwallViewModel][openStore] packageName=$packageName")
        // A null package name stops here after being logged.
        packageName ?: return
        val storeLink = (packageResolver as StoreLinkResolverImpl).resolve(packageName)
        val opener = storeOpener as StoreOpenerImpl
        // Opens the installed app if possible, otherwise the store page
        if (!opener.dependencies.appLauncher().launch(storeLink.packageName)) {
            opener.dependencies.urlOpener().open(storeLink.url)
        }
    }

    fun close(requestId: String) {
        // The id is stored before the event is sent, so onCleared and any later error report this
        // id.
        this.requestId = requestId
        logger.log("[OfferwallViewModel][close] requestId=$requestId")
        closeEvents.trySend(OfferwallCloseEvent())
    }

    fun onLoadError(description: String?) {
        // Only the first error while content is showing gets tracked, and once the state is the
        // error state, further calls return early.
        if (state.value !is OfferwallContentState) return
        logger.log("[OfferwallViewModel][loadError] message=$description")
        analytics.trackEvent(
            eventName = "sk_ofw_error",
            type = RemoteConfigStorage.current.runtime.sk_ofw_type,
            params = description,
            extra = requestId,
        )
        state.value = OfferwallErrorState()
    }

    override fun onCleared() {
        logger.log("[OfferwallViewModel][onCleared]")
        analytics.trackEvent(
            eventName = "sk_ofw_closed",
            type = RemoteConfigStorage.current.runtime.sk_ofw_type,
            extra = requestId,
        )
        // Closing work runs on the close handler's own coroutine scope rather than this view
        // model's, and isOpen is cleared right after launching without waiting for that work.
        val managerImpl = manager as OfferwallManagerImpl
        managerImpl.dependencies.logger().log("[OfferwallManager][close]")
        val closeHandler = managerImpl.dependencies.offerwallCloseHandler()
        closeHandler.dependencies.coroutineScope().launch { OfferwallCloseLambda(closeHandler)(this) }
        managerImpl.isOpen = false
    }
}
