package pellevan.saykit.core

import okio.BufferedSource

/** What NetworkClient.postJson returns: an [HttpResponse] or a [NetworkFailure]. */
interface ApiResult

/** A 2xx reply read in full. */
class HttpResponse(val stringValue: String, val code: Int) : ApiResult

/** A reply whose body is handed on unread (RemoteConfigManager.load). */
class HttpResponseData(
    val isSuccessful: Boolean,
    val code: Int,
    val message: String,
    val headers: List<Pair<String, String>>,
    val body: BufferedSource?,
)

/** The HTTP client as the services that hold it see it ([NetworkClient]). */
interface NetworkClientSource
