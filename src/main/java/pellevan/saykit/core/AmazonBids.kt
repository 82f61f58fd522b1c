package pellevan.saykit.core

import android.content.Context
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** An Amazon APS bid: the error, or the response that goes to MAX as local extras. */
sealed class AmazonBid
class AmazonBidError(val error: AdError) : AmazonBid()
class AmazonBidResponse(val ad: DTBAdResponse) : AmazonBid() {
    val response: DTBAdResponse get() = ad
}

/** The bid as MAX's local extra, under the keys the banner loaders give it. */
internal val AmazonBid.localExtra: Pair<String, Any>
    get() = when (this) {
        is AmazonBidError -> "amazon_ad_error" to error
        is AmazonBidResponse -> "amazon_ad_response" to response
    }

/** Requests one APS bid for a size and waits for its answer. */
class AmazonBidLoader {
    suspend fun load(size: DTBAdSize, networkInfo: DTBAdNetworkInfo): AmazonBid = suspendCancellableCoroutine { continuation ->
        DTBAdRequest(networkInfo).apply { setSizes(size) }.loadAd(object : DTBAdCallback {
            override fun onFailure(error: AdError) = continuation.resume(AmazonBidError(error))
            override fun onSuccess(response: DTBAdResponse) = continuation.resume(AmazonBidResponse(response))
        })
    }
}
