package pellevan.saykit.core

/** The kind of a product as the billing database stores it (`code`). */
enum class ProductType(@JvmField val code: Int) { Consumable(0), NonConsumable(1), Subscription(2) }

/** Maps a stored type code back to its [ProductType]; an unknown code gives null. */
class ProductTypeConverter {
    companion object {
        @JvmStatic
        fun fromCode(code: Int?): ProductType? = ProductType.entries.firstOrNull { it.code == code }
    }
}
