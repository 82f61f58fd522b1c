package pellevan.saykit.core

/**
 * Represents a subscription product.
 *
 * @property id Unique identifier for the subscription
 * @property name Display name of the subscription
 * @property description Description of the subscription
 * @property price Price information for the subscription
 * @property isSayPayAvailable Whether available via SayPay
 * @property period Billing period
 * @property offers Offers for the subscription
 */
public data class Subscription(
    override val id: String,
    override val name: String,
    val description: String,
    override val price: Price,
    val isSayPayAvailable: Boolean?,
    val period: String,
    val offers: List<Any>,
) : Product {

    /**
     * Every Subscription reports this type, and because it is outside the constructor, equals and
     * copy ignore it.
     */
    override val type: ProductType = ProductType.Subscription
}
