/*
 * Posts a single key/json pair as a live request over HTTPS and returns the response entry stored
 * under that key. The built request and the raw response are both tracked as events, and the POST
 * itself runs on the IO dispatcher.
 */
package pellevan.saykit.core

import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException
import okhttp3.HttpUrl

internal suspend fun postLiveRequest(
    key: String,
    json: String,
    manager: LiveRequestsManager,
    timeoutMs: Long,
): String? {
    // discard is a no-op callback attached to the single request item.
    val items = listOf(LiveRequestItem(key , json, ::discard))
    val requestJson = manager.buildRequestJson(items)
    manager.deps.eventLogger.track(
        name    = "sk_live_request",
        details = requestJson,
    )
    val url = HttpUrl.Builder()
        .scheme("https")
        .host("requests.example")
        .addPathSegment("live")
        .addPathSegment("request")
        .build()
    val responseBody =
        try {
            withContext(manager.deps.dispatchers.io, PostJsonLambda(manager, url, timeoutMs, requestJson))
        }
        catch (e: CancellationException) {
            throw e
        }
        catch (e: Throwable) {
            manager.logError("[LiveRequestsManager][makePostRequest] url=$url, json=$json", e)
            throw e
        }
    manager.deps.eventLogger.track(
        name    = "sk_live_response",
        details = responseBody,
    )
    // Returns null when the parsed response holds no entry for key.
    return manager.parseResponse(responseBody)[key]
}

private fun discard(s: String) {}
