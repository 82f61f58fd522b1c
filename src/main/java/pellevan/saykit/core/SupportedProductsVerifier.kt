/*
 * Asks the SayPay checkout service which of the given products it supports for a country. It logs
 * the call and builds a ProductsVerifyRequest from app, device and SDK identifiers plus each
 * product's details. It then posts that JSON on the default dispatcher and parses the reply as a
 * list of strings. Each outcome is logged before the list is returned or the failure rethrown.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

import java.util.concurrent.CancellationException

import kotlinx.coroutines.withContext

import okhttp3.HttpUrl

internal class SupportedProductsVerifier(
    private val appServices: SayPayApi,
    private val products: List<Product>,
    private val country: String
) {
    suspend fun requestSupportedProducts(): List<String> {
        val methodName = "requestSupportedProducts"
        MethodLogger.log(appServices.appComponent.logSink, "SayPayApi", methodName, "products=${LogFormat.join(products) { it.id }}, country=$country")
        val result = try {
            val appConfig = appServices.appComponent.appConfig
            val gson = appServices.appComponent.gson
            // Each product maps to one item, with its price converted to a string.
            val request = ProductsVerifyRequest(
                appId = appConfig.appId,
                country = country,
                advertisingId = appServices.appComponent.advertisingInfo.advertisingId,
                deviceId = appServices.appComponent.deviceIds.deviceId,
                sdkVersion = appServices.appComponent.sdkInfo.id.toString(),
                appVersion = appServices.appComponent.appInfo.version.name,
                productItems = products.map { product ->
                    ProductsVerifyRequest.ProductItem(
                        productId = product.id,
                        currency = product.details().currency,
                        name = product.name,
                        type = product.details().type,
                        price = product.details().price.toString()
                    )
                }
            )
            val requestText = gson.toJson(request)
            // The host depends on the SayPay environment from the runtime config
            val url = HttpUrl.Builder().scheme("https")
                .host(ApiHost.forEnvironment("checkout.studio.example", appServices.appComponent.remoteConfig.runtime.saypay_env))
                .addPathSegments("api/v1/checkout/verify_products").build()
            // withContext suspends the caller until the POST, run on the provider's default
            // dispatcher, hands back the response body text.
            val responseText = withContext(appServices.appComponent.coroutineDispatcherProvider.default) {
                postRequest(appServices, url, requestText)
            }
            MethodLogger.log(appServices.appComponent.logSink, "SayPayApi", methodName, "response=$responseText")
            // The anonymous TypeToken subclass keeps the List<String> generic type so Gson can
            // parse a JSON array of strings.
            val typeToken = object : TypeToken<List<String>>() {}
            Result.success(gson.fromJson<List<String>>(responseText, typeToken))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        // Both paths are logged once; getOrThrow then rethrows the caught Throwable, so the Result
        // wrapper serves only the logging.
        return result.onSuccess {
            MethodLogger.log(appServices.appComponent.logSink, "SayPayApi", methodName, "result=$it")
        }.onFailure {
            MethodLogger.log(appServices.appComponent.logSink, "SayPayApi", methodName, throwable = it)
        }.getOrThrow()
    }
}
