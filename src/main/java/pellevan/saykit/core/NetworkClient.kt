/*
 * Sends JSON POST requests through the delegate's OkHttp client, building a per-call copy with
 * call, connect, read and write timeouts all set from the caller's duration. postJson reads the
 * reply as text: a successful status gives HttpResponse, a failing one gives NetworkFailure with
 * its body, and NetworkError is thrown when no body text is available. postJsonSource moves to the
 * IO dispatcher, sends through executeSource and copies the stream into an in-memory Buffer.
 * executeSource hands back the open response source on success and otherwise throws NetworkError,
 * built from the status code, the message and the body.
 */
package pellevan.saykit.core

import kotlin.time.Duration
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.HttpUrl
import okhttp3.Response
import okio.Buffer
import okio.BufferedSource
import kotlinx.coroutines.withContext
import pellevan.saykit.util.NetworkError

internal class NetworkClient(
    delegate: AppContext
) : NetworkClientSource, HttpClientProvider by delegate {
    suspend fun postJson(
        url: HttpUrl,
        json: String,
        timeout: Duration,
        headers: Map<String, String>?
    ): ApiResult {
        val mediaType = "application/json".toMediaType()
        val body = json.toRequestBody(mediaType)
        val request = Request.Builder().url(url).post(body).apply {
            headers?.forEach { (key, value) -> this.header(key, value) }
        }.build()
        // Whole milliseconds, so a timeout under 1 s stays one (0 would be no timeout to OkHttp).
        val millis = timeout.inWholeMilliseconds
        // newBuilder keeps the shared client's connection pool and dispatcher, so these timeouts
        // affect only this call.
        val client = this.httpClient.newBuilder()
            .callTimeout(millis, TimeUnit.MILLISECONDS)
            .connectTimeout(millis, TimeUnit.MILLISECONDS)
            .readTimeout(millis, TimeUnit.MILLISECONDS)
            .writeTimeout(millis, TimeUnit.MILLISECONDS)
            .build()
        // execute blocks the current thread; postJson does not switch dispatcher itself.
        val response = client.newCall(request).execute()
        if (response.isSuccessful) {
            // The body is read completely before the response is closed; errors from closing are
            // ignored.
            val text = response.body?.let { SourceReader.readAllText(it.source()) }
            try {
                response.close()
            } catch (e: Throwable) {
            }
            if (text != null) {
                return HttpResponse(text, response.code)
            } else {
                throw NetworkError("Response body is null")
            }
        } else {
            val text = readBody(response)
            try {
                response.close()
            } catch (e: Throwable) {
            }
            val error = NetworkError("code=${response.code}, message=${response.message}")
            if (text != null) {
                // A failure with a readable body is returned as a value, while one without a body
                // is thrown.
                return NetworkFailure(text, error)
            } else {
                throw error
            }
        }
    }

    /** Posts [json] and reads the whole reply on the IO dispatcher, off the caller's (main) thread. */
    suspend fun postJsonSource(
        url: HttpUrl,
        timeout: Duration,
        json: String
    ): BufferedSource = withContext(ServiceLocator.dispatcherProvider.io) {
        val mediaType = "application/json".toMediaType()
        val body = json.toRequestBody(mediaType)
        val request = Request.Builder().url(url).post(body).build()

        executeSource(
            request = request,
            seconds = timeout.inWholeSeconds
        ).use { Buffer().apply { writeAll(it) } }
    }

    fun executeSource(
        request: Request,
        seconds: Long
    ): BufferedSource {
        val client = this.httpClient.newBuilder()
            .callTimeout(seconds, TimeUnit.SECONDS)
            .connectTimeout(seconds, TimeUnit.SECONDS)
            .readTimeout(seconds, TimeUnit.SECONDS)
            .writeTimeout(seconds, TimeUnit.SECONDS)
            .build()
        val response = client.newCall(request).execute()
        if (response.isSuccessful) {
            val source = response.body?.source()
            if (source != null) {
                // The open source is returned to the caller, who must close it to release the
                // response.
                return source
            } else {
                throw NetworkError("Response body is null")
            }
        } else {
            val error = buildString {
                append("code=${response.code}")
                if (response.message.isNotEmpty()) {
                    append(", message=${response.message}")
                }
                // The error body is read and closed here, and is left out of the message when it
                // is empty.
                val body = response.body?.use { it.source().readUtf8() }
                if (body != null && body.isNotEmpty()) {
                    append(", body=${body}")
                }
            }
            try {
                response.close()
            } catch (e: Throwable) {
            }
            throw NetworkError(error)
        }
    }

    suspend fun readBody(
        response: Response,
    ): String? {
        return try {
            response.body?.let { SourceReader.readAllText(source = it.source()) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            null
        }
    }
}
