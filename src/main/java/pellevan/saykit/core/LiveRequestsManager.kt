package pellevan.saykit.core

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import pellevan.saykit.SayKitRequestLiveServerCallback
import pellevan.shared.util.throwIfCancel

/** One request of a live-request batch: its key, its text and what receives its answer. */
internal class LiveRequestItem(val key: String, val json: String, val onResult: (String) -> Unit)

/**
 * Sends a game's message to the live server and gives the answer to the game's callback. A batch
 * is sent as `{key: message}` and answered as `{key: answer}`; a failed request or a missing
 * answer gives the callback "".
 */
internal class LiveRequestsManager(val deps: AppContext) {
    private val keys = AtomicInteger()

    fun requestLiveServer(callback: SayKitRequestLiveServerCallback, message: String): Job = deps.scope.launch {
        val answer = try {
            postLiveRequest(keys.incrementAndGet().toString(), message, this@LiveRequestsManager, TIMEOUT_MS)
        } catch (e: Throwable) {
            e.throwIfCancel()
            null
        }
        LiveServerCallbackLambda(callback, answer ?: "").invoke(this)
    }

    fun buildRequestJson(items: List<LiveRequestItem>): String =
        JsonObject().apply { items.forEach { addProperty(it.key, it.json) } }.toString()

    fun parseResponse(json: String): Map<String, String> =
        JsonParser.parseString(json).asJsonObject.entrySet().associate { (key, value) ->
            key to if (value.isJsonPrimitive) value.asString else value.toString()
        }

    fun logError(message: String, e: Throwable) = deps.logger.log(message, e)

    companion object {
        const val TIMEOUT_MS = 5000L
    }
}
