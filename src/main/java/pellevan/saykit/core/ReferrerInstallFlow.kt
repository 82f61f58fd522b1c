/*
 * Connects to the Play install-referrer service, suspends until the connection callback delivers a
 * response code, and turns that code into an InstallReferrerState. OK gives the referrer details,
 * each listed error code gives its own fixed object, any other code gives UnknownErrorCode, and a
 * throwing call gives ReferrerErrorState. The client connection is ended on every path.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package pellevan.saykit.core

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.suspendCancellableCoroutine
import pellevan.shared.util.throwIfCancel

/** The referrer details of this install. */
class ReferrerResult(val installReferrer: String?, val referrerClickTimestampServerSeconds: Long, val installVersion: Long) :
    InstallReferrerState

object DeveloperErrorState : InstallReferrerState
object FeatureNotSupportedState : InstallReferrerState
object PermissionErrorState : InstallReferrerState
object ServiceDisconnectedState : InstallReferrerState
object ServiceUnavailableState : InstallReferrerState
class ReferrerErrorState(val error: Throwable) : InstallReferrerState

/** Asks Google Play's install-referrer service for this install's referrer, once connected. */
class ReferrerInstallFlow(private val context: Context) {
    suspend fun install(): InstallReferrerState {
        val client = InstallReferrerClient.newBuilder(context).build()
        return try {
            // Suspends until InstallReferrerCallback resumes the continuation with the response
            // code matched below.
            val code = suspendCancellableCoroutine<Int> {
                client.startConnection(InstallReferrerCallback(it as CancellableContinuationImpl<*>))
            }
            when (code) {
                InstallReferrerClient.InstallReferrerResponse.OK -> client.installReferrer.let {
                    // A null or non-numeric installVersion becomes 0, so "42" yields 42 but "4.2"
                    // yields 0.
                    ReferrerResult(it.installReferrer, it.referrerClickTimestampServerSeconds, it.installVersion?.toLongOrNull() ?: 0L)
                }
                InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR -> DeveloperErrorState
                InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> FeatureNotSupportedState
                InstallReferrerClient.InstallReferrerResponse.PERMISSION_ERROR -> PermissionErrorState
                InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED -> ServiceDisconnectedState
                InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> ServiceUnavailableState
                else -> UnknownErrorCode(code)
            }
        } catch (e: Throwable) {
            // Any throwable that throwIfCancel does not rethrow is returned as ReferrerErrorState
            // instead of propagating.
            e.throwIfCancel()
            ReferrerErrorState(e)
        } finally {
            // Runs after a result and after an exception alike, so the client is released before
            // install returns or throws.
            client.endConnection()
        }
    }
}
