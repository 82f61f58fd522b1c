/*
 * Implements a suspending function type, so an instance can be passed wherever a `suspend
 * (CoroutineScope) -> String` block is expected. The scope argument is not used.
 */
package pellevan.saykit.core

import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import okhttp3.HttpUrl
import okhttp3.Request

/**
 * Fetches [url] with a 5 s timeout and reads the whole response body.
 */
internal class HttpFetchLambda(
    private val owner: LiveUpdatesRepository,
    private val url: HttpUrl,
) : suspend (CoroutineScope) -> String {

    /**
     * The Duration is converted to a plain count, so the client receives 5.
     */
    override suspend fun invoke(scope: CoroutineScope): String =
        SourceReader.readAllText(
            ServiceLocator.appContext.networkClient.executeSource(
                request = Request.Builder().url(url).get().build(),
                seconds = 5.seconds.inWholeSeconds,
            ),
        )
}
