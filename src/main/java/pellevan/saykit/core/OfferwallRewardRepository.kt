/*
 * Fetches offerwall rewards by posting the app key and device identifiers as JSON to a fixed HTTPS
 * endpoint. getRewards builds the URL and body and passes them to loadFromNetwork, which logs and
 * reports failures. It then maps the result: 204 becomes NoContentResult, any other HTTP response
 * is parsed into Rewards, and anything else yields null. Logger, eventSender, networkClient and
 * the other dependencies come from the container by delegation.
 */
package pellevan.saykit.core

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import pellevan.saykit.util.NetworkError
import kotlin.time.Duration.Companion.seconds

internal class OfferwallRewardRepository(
    container: AppContext
) : RewardRepository, CoreDependencies by container {

    private fun configureUrl(builder: HttpUrl.Builder) {
        builder.scheme("https")
        builder.host("offer.publisher.example")
        builder.addPathSegment("api")
        builder.addPathSegment("v1")
        builder.addPathSegment("rewards")
    }

    private fun buildRewardsUrl(): HttpUrl {
        val builder = HttpUrl.Builder()
        configureUrl(builder)
        return builder.build()
    }

    /**
     * Null covers both a failed request and an unparseable body, while 204 gives a distinct
     * non-null result.
     */
    suspend fun getRewards(): RewardsBase? {
        val url = buildRewardsUrl()
        val json = JsonObject().apply {
            addProperty("appKey", appConfig.appKey)
            addProperty("idfa", advertisingInfo.idfa)
            addProperty("idfv", deviceIds.appInstanceID)
        }.toString()
        return when (val result = loadFromNetwork(url = url, json = json)) {
            is HttpResponse ->
                when (result.code) {
                    204 -> NoContentResult
                    else -> {
                        val rewards = try {
                            // The anonymous TypeToken subclass keeps the generic List<RewardItem>
                            // type, which erasure would otherwise lose.
                            val type = object : TypeToken<List<RewardItem>>() {}.type
                            JsonUtils.fromJson<List<RewardItem>>(result.stringValue, type)
                        } catch (ex: Throwable) {
                            logger.log("[OfferwallRewardRepository][deserializeRewards]", ex)
                            eventSender.logEvent(
                                "sk_exception",
                                message = "[OfferwallRewardRepository][deserializeRewards]",
                                errorMessage = ex.message
                            )
                            errorReporter.recordException(ex)
                            null
                        }
                        rewards?.let { Rewards(it) }
                    }
                }
            else ->
                null
        }
    }

    private suspend fun loadFromNetwork(url: HttpUrl, json: String): ApiResult? {
        val message = "[OfferwallRewardRepository][loadFromNetwork] json=$json"
        logger.log(message)
        val result = try {
            // The POST runs on the provider's dispatcher with a 15-second timeout.
            withContext(dispatcherProvider.dispatcher.value) {
                networkClient.postJson(url, json, 15.seconds, null)
            }
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: NetworkError) {
            logger.log(message, ex)
            eventSender.logEvent(
                "sk_exception",
                message = message,
                errorMessage = ex.message
            )
            errorReporter.recordException(ex)
            return null
        } catch (ex: Throwable) {
            logger.log(message, ex)
            eventSender.logEvent(
                "sk_exception",
                message = message,
                errorMessage = ex.message
            )
            return null
        }
        // A NetworkFailure is reported like a thrown NetworkError but is still returned to the
        // caller.
        if (result is NetworkFailure) {
            result.error.let { ex ->
                logger.log(message, ex)
                eventSender.logEvent(
                    "sk_exception",
                    message = message,
                    errorMessage = ex.message
                )
                errorReporter.recordException(ex)
            }
        }
        return result
    }
}
