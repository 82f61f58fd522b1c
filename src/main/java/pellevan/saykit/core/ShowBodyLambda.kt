package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope

import kotlin.time.Duration.Companion.milliseconds
import okhttp3.HttpUrl

internal class ShowBodyLambda(private val client: LiveRequestsManager, private val url: HttpUrl, private val timeout: Long, private val body: String) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String {
        val networkClient = client.deps.networkClient
        // Throws ClassCastException unless the HTTP client is a NetworkClient.
        val source = (networkClient as NetworkClient).postJsonSource(url, timeout.milliseconds, body)
        // Returns the whole response body as text.
        return SourceReader.readAllText(source)
    }
}
