package pellevan.saykit.core

import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxErrorCode

/**
 * A MAX load or show error as the ad code passes it on. [skipFallback] (read as isFinal) keeps a failed show from
 * trying another ad unit.
 */
class MaxAdError @JvmOverloads constructor(val error: MaxError, val skipFallback: Boolean = false) {
    val maxError: MaxError get() = error
    val isFinal: Boolean get() = skipFallback

    /** A floored request that got no fill is retried without the floor. */
    val isRetryable: Boolean get() = error.code == MaxErrorCode.NO_FILL

    /** A load that gives no reason (code -1) counts as cancelled: it is not reported (also read as silent). */
    @JvmField
    val isCancelled: Boolean = error.code == MaxErrorCode.UNSPECIFIED
    val silent: Boolean get() = isCancelled
}
