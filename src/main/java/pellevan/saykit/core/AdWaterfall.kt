package pellevan.saykit.core

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/** The waterfall of an ad (AdImpression.adInfo). */
interface Waterfall

/** A MaxAd's waterfall: its latency and the networks that loaded or failed to load, in order. */
class WaterfallInfo(latencyMillis: Long, @JvmField val networks: List<NetworkResponse>) : Waterfall {
    val duration: Duration = latencyMillis.milliseconds
}

/** One network's answer in a waterfall; the placement is its credentials' placement_id. */
class NetworkResponse @JvmOverloads constructor(
    @JvmField val isBidding: Boolean,
    @JvmField val isSuccess: Boolean,
    latencyMillis: Long,
    @JvmField val errorCode: Int,
    @JvmField val credentials: Map<String, Any?>?,
    @JvmField val name: String?,
    @JvmField val errorMessage: String? = null,
) {
    val latency: Duration = latencyMillis.milliseconds
    val status: Boolean get() = isSuccess
    val placement: String? get() = credentials?.get("placement_id")?.toString()
}

/** A waterfall network as the waterfall report writes it (Gson). */
data class NetworkDescriptor(
    val name: String?,
    val placement: String?,
    val status: Boolean,
    val latencyMs: Long,
    val errorCode: Int,
    val errorMessage: String?,
)
