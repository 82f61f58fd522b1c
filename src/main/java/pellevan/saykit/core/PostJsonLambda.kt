/*
 * Posts a JSON body through the live-requests manager's network client and returns the response
 * body as text.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope

import kotlin.time.Duration.Companion.milliseconds
import okhttp3.HttpUrl

internal class PostJsonLambda(private val manager: LiveRequestsManager, private val url: HttpUrl, private val timeout: Long, private val body: String) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String {
        // The timeout is read as milliseconds, so a timeout of 5000 becomes a five-second
        // Duration.
        val source = manager.deps.networkClient.postJsonSource(url, timeout.milliseconds, body)
        // Returns the whole response body as text.
        return SourceReader.readAllText(source)
    }
}
