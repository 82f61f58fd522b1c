/*
 * Describes the remote settings payload that Gson builds from JSON, with each field bound to a
 * snake_case key through SerializedName. Nested classes group the ad floors and loaders, ad timing
 * and bidding tuning, an enabled and timer pair, payment flags, and generic commands. Most fields
 * are nullable or have a default, so readers must handle a missing section or key.
 */
package pellevan.saykit.core

import com.google.gson.annotations.SerializedName

internal class RemoteSettings(
    @SerializedName("commands")
    val commands: List<Command> = emptyList(),
    @SerializedName("ad_config")
    val adConfig: AdConfig? = null,
    @SerializedName("ads_settings")
    val adsSettings: AdsSettings? = null,
    @SerializedName("config")
    val config: EnabledTimer? = null,
    @SerializedName("payments")
    val payments: PaymentsSettings? = null
) {

    internal class AdsSettings(
        @SerializedName("interstitial_floor")
        val interstitialFloors: List<Float>? = null,
        @SerializedName("rewarded_floor")
        val rewardedFloors: List<Float>? = null,
        @SerializedName("interstitial_loaders")
        val interstitialLoaders: List<AdLoader>? = null,
        @SerializedName("rewarded_loaders")
        val rewardedLoaders: List<AdLoader>? = null,
        @SerializedName("srv_interstitial_payload")
        var interstitialPayload: String? = null,
        @SerializedName("srv_rewarded_payload")
        var rewardedPayload: String? = null,
        @SerializedName("banner_floor")
        val bannerFloors: List<Float>? = null,
        @SerializedName("native_floor")
        val nativeFloors: List<Float>? = null
    )

    internal class AdConfig(
        @SerializedName("timers")
        val timers: List<Int>? = null,
        @SerializedName("interstitial_reward_replace")
        val interstitialRewardReplace: Int? = null,
        @SerializedName("banner_floor_coef")
        val bannerFloorCoefficient: Float? = null,
        @SerializedName("post_bidding_times")
        val postBiddingTimes: Int? = null,
        @SerializedName("post_bidding_frequency")
        val postBiddingFrequency: Int? = null,
        @SerializedName("post_bidding_coef")
        val postBiddingCoefficient: Float? = null,
        @SerializedName("post_bidding_try")
        val postBiddingTry: Int? = null,
        @SerializedName("pre_bidding_delay")
        val preBiddingDelay: Float? = null,
        @SerializedName("interstitial_lite_type")
        val interstitialLiteType: String? = null,
        @SerializedName("interstitial_lite_times")
        val interstitialLiteTimes: Int? = null,
        @SerializedName("interstitial_lite_networks")
        val interstitialLiteNetworks: List<String>? = null,
        @SerializedName("interstitial_confidence_networks")
        val interstitialConfidenceNetworks: List<String>? = null,
    ) {

        // Each timer getter reads one position of timers. It returns null when the list is absent,
        // too short, or holds a negative value there. For timers [30, -1], the first getter gives
        // 30, and the second and third give null.
        fun getFirstTimer(): Int? {
            return timers?.getOrNull(0)?.takeIf { it >= 0 }
        }

        // Index 1, with the same null rules as getFirstTimer.
        fun getSecondTimer(): Int? {
            return timers?.getOrNull(1)?.takeIf { it >= 0 }
        }

        // Index 2, with the same null rules as getFirstTimer.
        fun getThirdTimer(): Int? {
            return timers?.getOrNull(2)?.takeIf { it >= 0 }
        }

        // Index 3, with the same null rules as getFirstTimer.
        fun getFourthTimer(): Int? {
            return timers?.getOrNull(3)?.takeIf { it >= 0 }
        }
    }

    internal class EnabledTimer(
        @SerializedName("enabled")
        val enabled: EnabledValue = EnabledValue.DEFAULT,
        @SerializedName("timer")
        val timer: TimeoutValue = TimeoutValue.DEFAULT
    )

    /**
     * This is the only settings class whose field has no default value.
     */
    internal class PaymentsSettings(
        @SerializedName("has_noncofirmed_iaps")
        val hasNotConfirmedSayPayPurchases: Boolean
    )

    /**
     * A generic command carrying float, int and string parameters with a hash and a kind. Numbers
     * default to zero and strings to empty.
     */
    internal class Command(
        @SerializedName("pfloat")
        val pFloat: Float = 0f,
        @SerializedName("pint")
        val pInt: Int = 0,
        @SerializedName("hash")
        val hash: String = "",
        @SerializedName("kind")
        val kind: String = "",
        @SerializedName("pstr")
        val pStr: String = ""
    )
}
