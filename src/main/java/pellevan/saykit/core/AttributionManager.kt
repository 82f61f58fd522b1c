/*
 * Reads an attribution settings asset and, when it selects "adjust", sets up the Adjust service,
 * caches the SDK's attribution in preferences, and polls the SDK until the attribution has been
 * handled. runAttribution is the entry point, and it hands waitForAttribution to runOn on the main
 * dispatcher. Each attribution the loop receives goes to handleAttributionChanged, which may flag
 * a smart user and then either marks the work done or posts to a remote endpoint through
 * sendAttributionRequest. The fields attributionDone and retryCount are shared by the polling loop
 * and the request handler: a server retry value postpones the next poll, and attributionDone ends
 * the loop.
 */
package pellevan.saykit.core

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.google.gson.JsonObject
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import pellevan.saykit.util.NetworkError
import pellevan.shared.util.orEmpty
import pellevan.shared.util.trimOrNullIfBlank

object AttributionManager {

    /**
     * Persistent counter key that gates delegate set-up; setUpDelegate can only be true while this
     * counter still reads 0.
     */
    private const val FIRST_START_KEY = "SAYKIT_ATTRIBUTION_FIRST_START"
    /**
     * Persistent counter key incremented before every attribution POST; its new value goes into
     * the request body, so the first request sends 1.
     */
    private const val REQUEST_COUNT_KEY = "SAYKIT_ATTRIBUTION_REQUEST_COUNT"
    /**
     * Ends the waitForAttribution loop. It is set when config updates are off, when the server's
     * retry is 0 or less, or when reloadConfig is 1, and nothing here resets it to false.
     */
    private var attributionDone = false
    private var attributionName = ""
    /**
     * Seconds to wait before the next poll, written from the server response and cleared by the
     * loop after it has waited once.
     */
    private var retryCount = 0

    suspend fun runAttribution() {
        SayKitLog.log("SayKit: AttributionManager RunAttribution")

        // readFile returns null on a missing or unreadable asset after logging it, so here only an
        // analytics event is added before aborting.
        val json = readFile("saykit_attribution_settings.json")
        if (json == null) {
            ServiceLocator.analytics.track(
                "attribution_error",
                extra = "[AttributionManager][RunAttribution] json=null"
            )
            return
        }
        // A parse failure is reported through logError and then treated the same as missing data.
        val attributionData: AttributionConfig? = try {
            JsonUtils.fromJson(json)
        } catch (e: Throwable) {
            logError(e, "[AttributionManager][deserializeData]")
            null
        }
        if (attributionData == null) {
            ServiceLocator.analytics.track(
                "attribution_error",
                extra = "[AttributionManager][RunAttribution] data=null"
            )
            return
        }
        attributionName = attributionData.attribution
        // Only the exact, case-sensitive name "adjust" enables Adjust; any other name is logged
        // and skipped, but the background fetch below still runs in both branches.
        if (attributionName != "adjust") {
            SayKitLog.log("SayKit: Attribution is not selected. Name: $attributionName")
            SayEvents.log("attribution_error", value = "Attribution is not selected. Name: $attributionName")
        } else {
            ServiceLocator.adjustService.initialize(attributionData.attributionToken)

            val config = ServiceLocator.configHolder.config
            // All three must hold, for example attributionConfigUpdate true, consentStatus 0 and
            // the first-start counter 0; once the counter has been set to 1, the result is false.
            var setUpDelegate =
                (config.attributionConfigUpdate || config.enableSmartInterstitials)
            setUpDelegate = setUpDelegate && ServiceLocator.preferencesStore.value.consentStatus == 0
            setUpDelegate = setUpDelegate &&
                AttributionCounter.get(FIRST_START_KEY) == 0

            // Fetches only when nothing usable is cached; stored JSON that fails to parse also
            // yields null here, so it is fetched again.
            if (loadAttributionData() == null) {
                fetchAndStoreAttribution()
            }
            if (setUpDelegate) {
                // Setting the counter to 1 makes the FIRST_START_KEY check fail on later calls, so
                // this branch does not repeat while the counter keeps its value.
                AttributionCounter.set(FIRST_START_KEY, 1)
                runOn(ServiceLocator.dispatcherProvider.io) {
                }
                SayKitLog.log("SayKit: Attribution: Delegate set up.")
            }
            SayEvents.log("attribution", value = "adjust")
            SayKitLog.log("SayKit: AttributionManager adjust selected.")

            runOn(ServiceLocator.dispatcherProvider.main) {
                waitForAttribution()
            }
        }
        runOn(ServiceLocator.dispatcherProvider.background) {
            fetchAndStoreAttribution()
        }
    }

    /**
     * The smart-user check runs only with enableSmartInterstitials and without consent;
     * separately, attributionConfigUpdate decides between a server request and finishing at once.
     */
    private suspend fun handleAttributionChanged(attribution: AdjustAttribution) {
        SayKitLog.log("SayKit: adjustAttributionChangedDelegate.")
        val config = ServiceLocator.configHolder.config
        if (config.enableSmartInterstitials) {
            val builder = ServiceLocator.attributionBodyBuilder
            val data = builder.build(attribution)
            ServiceLocator.analytics.track("sk_adjust_attribution", extra = data)
            val network = attribution.network.orEmpty
            val fbInstallReferrer = attribution.fbInstallReferrer.trimOrNullIfBlank

            if (!ServiceLocator.preferencesStore.value.hasConsent()) {
                // Lowercasing and removing spaces lets "Untrusted Devices" match
                // "untrusteddevices" and "Organic" match "organic".
                val networkWithoutSpaces = network.lowercase().replace(" ", "")
                // Organic installs without a Facebook referrer and untrusted devices count as smart users
                val condition = (networkWithoutSpaces == "organic" && fbInstallReferrer == null)
                    || (networkWithoutSpaces == "untrusteddevices")

                if (condition) {
                    val jsonObject = JsonObject().apply {
                        addProperty("network", network)
                        addProperty("fbInstallReferrer", fbInstallReferrer)
                    }
                    ServiceLocator.analytics.track(
                        "sk_smart_user",
                        extra = jsonObject.toString()
                    )
                    // Locking on SmartUserState keeps the flag write and the emission together for
                    // other code that synchronizes on the same object.
                    synchronized(SmartUserState) {
                        SmartUserState.isSmartUser = true
                        SmartUserState.smartUserEvents.tryEmit(Unit)
                    }
                }
            }
        }

        // With config updates on, completion depends on the server; a failed or unparsable request
        // leaves attributionDone false, so the loop polls again.
        if (config.attributionConfigUpdate) {
            sendAttributionRequest(attribution)
        } else {
            attributionDone = true
        }
    }

    private suspend fun sendAttributionRequest(attribution: AdjustAttribution) {
        // The increment is stored before the network call, so requests that fail still advance the
        // count.
        val requestCount = AttributionCounter.get(REQUEST_COUNT_KEY) + 1
        AttributionCounter.set(REQUEST_COUNT_KEY, requestCount)
        val url = HttpUrl.Builder()
            .scheme("https")
            .host("live.pellevan.io")
            .addPathSegment("live")
            .addPathSegment("attribution")
            .build()
        val jsonBody = ServiceLocator.attributionBodyBuilder.build(
            attribution,
            requestCount
        )
        val timeout = 5.seconds
        // A null response, already logged by postJsonToNetwork, returns without changing any flag.
        val response: String = postJsonToNetwork(url, timeout, jsonBody) ?: return

        val data: AttributionResponse? = try {
            SayKitLog.log("Attribution: $response")
            JsonUtils.fromJson(response)
        } catch(e: Throwable) {
            SayKitLog.log("Attribution: error: ${e.message}")
            null
        }
        if (data == null) return

        // For example, retry 3 keeps the loop running and delays its next query by 3 seconds;
        // retry 0 ends it.
        retryCount = data.retry
        if (retryCount <= 0) {
            attributionDone = true
        }
        // reloadConfig 1 finishes attribution even when retry is positive, then asks for a config
        // refresh.
        if (data.reloadConfig == 1) {
            attributionDone = true
            SayKitLog.log("Attribution: Reload Config")
            ServiceLocator.settingsProvider.refreshConfig()
        } else if (data.success == 0) {
            SayKitLog.log("Attribution: Error: ${data.error}")
        }
    }

    /**
     * Queries the Adjust id up to attempts times and logs the first non-empty one. The delay also
     * follows a failed last attempt, so 3 attempts at 2 seconds can take 3 queries and 6 seconds,
     * while 0 attempts does nothing.
     */
    suspend fun fetchAdjustAdid(attempts: Int, delayTime: Duration) {
        for (i in 0 until attempts) {
            val adjustId = suspendCancellableCoroutine<String?>{ cont ->
                Adjust.getAdid { adid ->
                    cont.resume(adid)
                }
            }
            if (!adjustId.isNullOrEmpty()) {
                SayEvents.log("adjust_id", value = adjustId)
                return
            }
            delay(delayTime)
        }
    }

    private suspend fun fetchAndStoreAttribution() {
        // A null attribution from the SDK leaves the stored data untouched.
        val attribution = suspendCancellableCoroutine<AdjustAttribution?> { cont ->
            Adjust.getAttribution { cont.resume(it) }
        } ?: return

        // Null SDK fields become empty strings, and the network name is stored under adjustCache.
        val data = AttributionData(
            adjustCache = attribution.network ?: "",
            campaign = attribution.campaign ?: "",
            adgroup = attribution.adgroup ?: "",
            creative = attribution.creative ?: "",
            clickLabel = attribution.clickLabel ?: "",
            trackerToken = attribution.trackerToken ?: "",
            trackerName = attribution.trackerName ?: "",
            fbInstallReferrer = attribution.fbInstallReferrer ?: "",
        )
        val json = JsonUtils.toJson(data)
        ServiceLocator.preferencesStore.value.attributionData.set(json)
    }

    /**
     * Returns null both when nothing is stored and when the stored JSON cannot be parsed, with the
     * parse error reported.
     */
    private fun loadAttributionData(): AttributionData? {
        return ServiceLocator.preferencesStore.value.attributionData.value?.let { json ->
            try {
                JsonUtils.fromJson(json)
            } catch (e: Throwable) {
                logError(e, "[AttributionManager][deserializeDataModel]")
                null
            }
        }
    }

    private fun logError(e: Throwable, message: String) {
        ServiceLocator.logSink.log(message, e)
        ServiceLocator.analytics.track("sk_exception", extra = message, extra2 = e.message)
        ServiceLocator.crashReporter.recordException(e)
    }

    /**
     * Each pass may wait retryCount seconds, queries the SDK, handles a non-null attribution, then
     * waits 1 second. The loop ends only once attributionDone is set, so a null attribution just
     * leads to another pass.
     */
    private suspend fun waitForAttribution() {
        while (!attributionDone) {
            SayKitLog.log("SayKit: WaitingForAdjustAttribution.")
            // The retry wait applies once per server response because the field is cleared right
            // after the delay.
            val retryCountCopy = retryCount
            if (retryCountCopy > 0) {
                SayKitLog.log("SayKit: WaitingForAdjustAttribution. Skip because of adjustAttributionRetryCount = $retryCountCopy")
                delay(retryCount.seconds)
                retryCount = 0
            }
            val attribution = suspendCancellableCoroutine<AdjustAttribution?> { cont ->
                Adjust.getAttribution { cont.resume(it) }
            }
            if (attribution != null) {
                handleAttributionChanged(attribution)
                SayKitLog.log("SayKit: WaitingForAdjustAttribution. Done!")
            }
            delay(1.seconds)
        }
    }

    private suspend fun postJsonToNetwork(url: HttpUrl, timeout: Duration, body: String): String?
    {
        val MODULE = "[AttributionManager][postJsonToNetwork]"
        val message = "$MODULE url=$url"
        ServiceLocator.logSink.log(message)
        try {
            // use closes the source after the whole body has been read as UTF-8.
            ServiceLocator.networkClient.postJsonSource(url, timeout, body).use { bufferedSource ->
                val str = bufferedSource.readString(Charsets.UTF_8)
                return str
            }
        } catch (e: Throwable) {
            ServiceLocator.logSink.log(message, e)
            ServiceLocator.analytics.track("sk_exception", extra = message, extra2 = e.message)
            // Every failure is logged and tracked and the caller gets null, but only a
            // NetworkError is also sent to the crash reporter.
            if (e is NetworkError) {
                ServiceLocator.crashReporter.recordException(e)
            }
            return null
        }
    }

    private suspend fun readFile(path: String): String? {
        val MODULE = "[AttributionManager][readFile]"
        try {
            return withContext(ServiceLocator.dispatcherProvider.io) {
                ServiceLocator.appContext.context.assets.open(path).bufferedReader().use { it.readText() }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            ServiceLocator.logSink.log(MODULE, e)
            ServiceLocator.analytics.track("sk_exception", extra = MODULE, extra2 = e.message)
            ServiceLocator.crashReporter.recordException(e)
            return null
        }
    }
}
