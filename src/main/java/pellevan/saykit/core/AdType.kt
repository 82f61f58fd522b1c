package pellevan.saykit.core

/**
 * The ad formats the SDK loads. Another name of this one enum in the code: BannerType.
 * [code] is the "type" the ad JSON and the banner events carry.
 */
enum class AdType(val code: String) {
    Interstitial("interstitial"),
    Rewarded("rewarded"),
    Banner("banner"),
    BannerBidding("banner_bidding"),
    Native("native"),
    NativeBidding("native_bidding");

    /** The same code, under the name the banner loaders read. */
    val value: String get() = code

    /** The code, for log and error messages ("Can't find actual pre bid interstitial loader ..."). */
    fun asText(): String = code
}

typealias BannerType = AdType
