/*
 * Holds the value types that pass between the game and the SDK: the init settings, the init
 * stages, localization lookups, and the data of displayed and paid ads.
 */
package pellevan.saykit

/** What the game sets at `SayKit.init`; [overrideAnalyticSegment] below 0 means no override. */
data class SayKitConfig(
    val attributionConfigUpdate: Boolean = false,
    val customNotificationRequest: Boolean = false,
    val disableAutoBanner: Boolean = false,
    val disableAutoBannerTimeouts: Boolean = false,
    val disableBanner: Boolean = false,
    val disableInterstitial: Boolean = false,
    val enableSmartInterstitials: Boolean = false,
    val disableBilling: Boolean = false,
    val disablePurchaseValidation: Boolean = false,
    val facebookAutoLoggingEnabled: Boolean = false,
    val overrideAnalyticSegment: Int = -1,
)

/**
 * Any comparison by ordinal follows this declaration order, from None first to Done last.
 */
enum class SayKitInitState { None, Platform, RemoteConfig, Consent, Idfa, Gdpr, Done }

/**
 * Sealed, so a `when` on a lookup result can cover all three cases without an else branch; only
 * NotFound carries no value.
 */
sealed class SayKitLocalization {
    data class Translated(val key: String, val value: String) : SayKitLocalization()
    data class Default(val key: String, val value: String) : SayKitLocalization()
    data class NotFound(val key: String) : SayKitLocalization()
}

data class SayKitAdDisplayedData(val adUnitId: String, val revenue: Double, val networkName: String, val creativeId: String?)

data class SayKitAdShownData(val timestamp: String, val networkName: String, val creativeId: String?)

data class SayKitAdRevenuePaidData(val adUnitId: String, val revenue: Double, val networkPlacement: String?)
