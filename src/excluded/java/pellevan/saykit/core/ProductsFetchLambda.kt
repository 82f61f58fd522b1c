/*
 * Parses a JSON array of product requests, turns each usable entry into a ProductQuery, asks the
 * billing service for those products and serializes the outcome back to JSON. Parsing failures are
 * logged and treated like missing input. A missing, unparseable or fully rejected list yields an
 * InvalidParam error result without calling the billing service. finish maps the domain products
 * and optional error into DTOs, so malformed input still produces a JSON response string.
 */
package pellevan.saykit.core

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import pellevan.shared.util.trimOrNullIfBlank

// Fetch products
private class ProductsFetchLambda(
    private val handler: BillingRequestHandler,
    val json: String?,
) {

    /**
     * Runs parsing, conversion, fetching and serialization in that order, and returns the string
     * produced by finish.
     */
    suspend operator fun invoke(): String {
        val gson: Gson = handler.dependencies.gson

        // A null json skips parsing and gives a null list; malformed JSON is caught, logged and
        // also becomes null.
        val list: List<ProductRequestDto>? = try {
            json?.let { gson.fromJson(it, object : TypeToken<List<ProductRequestDto>>() {}.type) }
        } catch (e: Throwable) {
            handler.dependencies.logger.logMethod("BillingRequestHandler", "fetchProducts", throwable = e)
            null
        }

        // Convert DTO to domain
        val products = list
            ?.mapNotNull {
                // Each entry needs a non-blank id and a non-null type. The !! operators throw for
                // a missing value and the catch drops only that entry, so one bad item does not
                // discard the others.
                try {
                    ProductQuery(
                        id = it.id?.trimOrNullIfBlank!!,
                        type = when (it.type!!) {
                            ProductTypeDto.Consumable -> ProductType.Consumable
                            ProductTypeDto.NonConsumable -> ProductType.NonConsumable
                            ProductTypeDto.Subscription -> ProductType.Subscription
                        }
                    )
                } catch (_: Throwable) {
                    null
                }
            }

        // Fetch products
        val response: BillingResult = if (products.isNullOrEmpty()) {
            BillingResultFactory.error(BillingErrorReason.InvalidParam)
        } else {
            handler.dependencies.billingService.fetchProducts(products)
        }

        return finish(handler.dependencies.gson, response)
    }

    /**
     * Null products in the result stay null rather than becoming an empty list. In-app products
     * carry no subscription fields. Subscriptions always get type Subscription plus their pricing
     * phases, and a phase gets type "trial" only when isTrial is set. Unknown acknowledged values
     * become false.
     */
    private fun finish(
        gson: Gson,
        response: BillingResult
    ): String {
        // Convert domain to DTO
        val products = response.products?.map { product ->
            when (product) {
                is InAppProduct -> ProductDto(
                    type = when (product.type) {
                        ProductType.Consumable -> ProductTypeDto.Consumable
                        ProductType.NonConsumable -> ProductTypeDto.NonConsumable
                        ProductType.Subscription -> ProductTypeDto.Subscription
                        // An in-app product without a type is kept and serialized with a null
                        // type.
                        null -> null
                    },
                    id = product.id,
                    name = product.name,
                    description = product.description,
                    price = product.price.amount,
                    currencyCode = product.price.currencyCode,
                    currencySymbol = product.price.currencySymbol,
                    subscriptionPeriod = null,
                    subscriptionPhases = null,
                    acknowledged = product.acknowledged ?: false
                )

                is SubscriptionProduct -> ProductDto(
                    type = ProductTypeDto.Subscription,
                    id = product.id,
                    name = product.name,
                    description = product.description,
                    price = product.price.amount,
                    currencyCode = product.price.currencyCode,
                    currencySymbol = product.price.currencySymbol,
                    subscriptionPeriod = product.subscriptionPeriod,
                    subscriptionPhases = product.phases.map { phase ->
                        ProductDto.PricingPhase(
                            billingPeriodCount = phase.billingPeriodCount,
                            billingPeriod = phase.billingPeriod,
                            label = phase.label,
                            price = phase.price.amount,
                            currencyCode = phase.price.currencyCode,
                            currencySymbol = phase.price.currencySymbol,
                            type = if (phase.isTrial) "trial" else null
                        )
                    },
                    acknowledged = product.acknowledged ?: false
                )
            }
        }

        // The error is reduced to its reason code and message; it stays null when the result has
        // none.
        val error: ErrorDto? = response.error?.let { ErrorDto(type = it.reason.code, message = it.message) }

        val result = ProductsResponseDto(
            products = products,
            error = error
        )

        return gson.toJson(result)
    }
}
