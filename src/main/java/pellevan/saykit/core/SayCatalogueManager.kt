/*
 * Connects the app to CatalogueManager. At construction it forwards catalogue events to analytics.
 * initialize builds the catalogue URL from device, app and remote-config values and passes it to
 * CatalogueManager on the main dispatcher, and showCatalogue shows a placement there. Shown and
 * hidden notifications come back through a ShownCallback and are relayed to the caller's callback
 * in the app scope. trackOffer builds a separate tracking URL and sends it on the IO dispatcher;
 * failures are logged and reported, not thrown. Members such as logger, analytics, dispatchers and
 * networkClient come from the delegated AppContext.
 */
package pellevan.saykit.core

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.Request
import pellevan.saykit.SayKitSayCatalogShownCallback
import pellevan.saykit.util.NetworkError
import pellevan.shared.platform.CatalogueManager
import pellevan.shared.util.asString
import kotlin.random.Random
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class SayCatalogueManager(
    val delegate: AppContext
) : CatalogueService, AppComponent by delegate {

    /**
     * Registered in the constructor, so forwarding is set up before initialize or showCatalogue is
     * called.
     */
    init {
        CatalogueManager.setEventCallback(
            CatalogueManager.EventCallback { event, placement ->
                analytics.track(event, data = placement)
            }
        )
    }

    suspend fun initialize() {
        val disableSayCatalogueCache = RemoteConfigManager.config.runtime.disable_say_catalogue_cache
        // The raw flag value goes to analytics unchanged, while the URL parameter and
        // CatalogueManager.init receive only 0 or 1, depending on whether IntFlags reports it set.
        val cacheDisabled = if (IntFlags.isSet(disableSayCatalogueCache)) 1 else 0
        analytics.track("sk_catalogue_cache", value = disableSayCatalogueCache.toLong())
        val dependencies = catalogueUrlBuilder.dependencies
        // The "_" parameter gets a random value from 100000000 up to 900000000, so successive URLs
        // differ. total_memory is the RAM total divided by 1048576, so 4294967296 becomes 4096.
        // client_time, country and edid are added only when non-null.
        val url = HttpUrl.Builder()
            .scheme("https")
            .host("catalogue-cdn.example")
            .addQueryParameter("_", Random.nextInt(100000000, 900000000).asString)
            .addQueryParameter("appkey", dependencies.appKeyProvider.appKey)
            .addQueryParameter("device_id", dependencies.deviceIdProvider.deviceId)
            .addQueryParameter("device_name", dependencies.deviceNameProvider.deviceName)
            .addQueryParameter("disable_say_catalogue_cache", cacheDisabled.asString)
            .addQueryParameter("free_memory", dependencies.memoryInfoProvider.freeMemoryMb().asString)
            .addQueryParameter("hash", RemoteConfigManager.config.runtime.hash)
            .addQueryParameter("idfa", dependencies.advertisingIdProvider.advertisingId)
            .addQueryParameter(
                "install_date",
                dependencies.dateTimeFormatter.format(dependencies.installTimeTracker.installTime())
            )
            .addQueryParameter("lng", dependencies.localeProvider.locale.language)
            .addQueryParameter("saykit", dependencies.sayKitVersionProvider.version.asString)
            .addQueryParameter(
                "total_memory",
                (dependencies.memoryInfoProvider.systemInfo.calculateRam().total / 1048576).toInt().asString
            )
            .addQueryParameter("version", dependencies.appInfo.version.name)
            .apply { dependencies.currentDateTime.valueWithTimezone?.let { addQueryParameter("client_time", it) } }
            .apply { dependencies.countryCode.get()?.let { addQueryParameter("country", it) } }
            .apply { dependencies.edidProvider.edid?.let { addQueryParameter("edid", it) } }
            .build()

        logger.log("[SayCatalogueManager][init] url=$url")

        // CatalogueManager.init is called on the main dispatcher.
        withContext(dispatchers.main.value) {
            CatalogueManager.init(url.toString(), cacheDisabled != 0)
        }
    }

    suspend fun showCatalogue(
        placement: String?,
        params: String?,
        callback: SayKitSayCatalogShownCallback?
    ) {
        logger.log("[SayCatalogueManager][show] placement=$placement, params=$params")

        // The shown callback is registered on every call, before show, so it is in place when the
        // catalogue reports its state.
        CatalogueManager.setShownCallback(
            CatalogueManager.ShownCallback { shownPlacement ->
                callSayCatalogShownCallback(shownPlacement, callback)
            }
        )

        withContext(dispatchers.main.value) {
            CatalogueManager.show(placement, params)
        }
    }

    suspend fun trackOffer(source: String?) {
        logger.log("[SayCatalogueManager][trackOffer] source=$source")

        val dependencies = catalogueUrlBuilder.dependencies
        val url = HttpUrl.Builder()
            .scheme("https")
            .host("catalog-api.example")
            .addPathSegment("api")
            .addPathSegment("v1")
            .addPathSegment("track")
            .addQueryParameter("app_version", dependencies.appInfo.version.name)
            .addQueryParameter("appkey", dependencies.appKeyProvider.appKey)
            .addQueryParameter("event", "offer")
            .addQueryParameter("idfa", dependencies.advertisingIdProvider.advertisingId)
            .addQueryParameter("idfv", dependencies.deviceIdProvider.deviceId)
            .addQueryParameter(
                "install_date",
                dependencies.dateTimeFormatter.format(dependencies.installTimeTracker.installTime())
            )
            .addQueryParameter("lang", dependencies.localeProvider.locale.language)
            .addQueryParameter("saykit_version", dependencies.sayKitVersionProvider.version.asString)
            .apply { dependencies.currentDateTime.valueWithTimezone?.let { addQueryParameter("client_time", it) } }
            .apply { dependencies.countryCode.get()?.let { addQueryParameter("country", it) } }
            .apply { dependencies.edidProvider.edid?.let { addQueryParameter("edid", it) } }
            .apply {
                // source_type is omitted entirely for a null source.
                if (source != null) {
                    addQueryParameter("source_type", source)
                }
            }
            .build()

        // sendRequest blocks on the network call, so it is run on the IO dispatcher.
        withContext(dispatchers.io.value) {
            sendRequest(url)
        }
    }

    /**
     * Uses a timeout of 5 seconds and closes the response at once without reading its body. Any
     * throwable is logged and tracked as "sk_exception" with the log message and the exception
     * message. Only NetworkError is also recorded through crashlytics. Nothing is rethrown, so
     * trackOffer callers never see a failure.
     */
    fun sendRequest(url: HttpUrl) {
        val message = "[SayCatalogueManager][sendRequest] url=$url"
        logger.log(message)

        try {
            networkClient.executeSource(
                Request.Builder().url(url).get().build(),
                5.toDuration(DurationUnit.SECONDS).inWholeSeconds
            ).close()
        } catch (t: Throwable) {
            logger.log(message, t)

            analytics.track("sk_exception", data = message, extra = t.message)
            if (t is NetworkError) {
                crashReporter.crashlytics.recordException(t)
            }
        }
    }

    fun callSayCatalogShownCallback(placement: String?, callback: SayKitSayCatalogShownCallback?) {
        logger.log("[SayCatalogueManager][callSayCatalogShownCallback] placement=$placement")

        // Without a callback there is no one to notify, so only the log line remains.
        if (callback == null) {
            return
        }
        // Runs in the app scope via launch, so the caller's callback runs asynchronously. A
        // non-null placement means the catalogue was shown, and null means it was hidden.
        delegate.scope.launch {
            val isShown = placement != null
            if (isShown) {
                callback.saykitsaycatalogonshown(placement)
            } else {
                callback.saykitsaycatalogonhidden()
            }
        }
    }
}
