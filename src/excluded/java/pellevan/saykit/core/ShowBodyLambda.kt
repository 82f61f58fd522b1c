package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope

import okhttp3.HttpUrl

class ShowBodyLambda(private val client: DurationTimer, private val url: HttpUrl, private val timeout: Long, private val body: String) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val networkClient = client.parent.getHttpClient()
        // Throws ClassCastException unless the HTTP client is a NetworkClient.
        val source = (networkClient as NetworkClient).postJsonSource(url, timeout, body)
        // Returns the whole response body as text.
        return SourceReader.readAllText(source)
    }
}
