/*
 * Sends a JSON string as an HTTP POST through a copy of the shared OkHttp client with all four
 * timeouts set to 15 seconds. It returns the status, message, headers and unread body source as
 * HttpResponseData.
 */
package pellevan.saykit.core

import java.util.concurrent.TimeUnit

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class JsonPostRequest(
    private val components: AppComponent,
    private val url: HttpUrl,
    private val json: String,
) {
    suspend operator fun invoke(): HttpResponseData {
        // The cast throws ClassCastException if the client source returns any other type.
        val client = components.clientSource.httpClient() as NetworkClient
        val timeout = 15.toDuration(DurationUnit.SECONDS)
        val contentType = "application/json; charset=utf-8".toMediaType()
        val body = json.toRequestBody(contentType)
        val request = Request.Builder()
            .url(url)
            .post(body)
            .build()
        // newBuilder keeps the base client's setup and changes only the timeouts. execute blocks
        // the calling thread even inside this suspend function.
        val response = client.dependencies.okHttpClient()
            .newBuilder()
            .callTimeout(timeout.inWholeSeconds, TimeUnit.SECONDS)
            .connectTimeout(timeout.inWholeSeconds, TimeUnit.SECONDS)
            .readTimeout(timeout.inWholeSeconds, TimeUnit.SECONDS)
            .writeTimeout(timeout.inWholeSeconds, TimeUnit.SECONDS)
            .build()
            .newCall(request)
            .execute()
        // The body is passed on as an unread source, so reading it is left to the caller.
        return HttpResponseData(
            isSuccessful = response.isSuccessful,
            code = response.code,
            message = response.message,
            headers = response.headers.toList(),
            body = response.body?.source(),
        )
    }
}
