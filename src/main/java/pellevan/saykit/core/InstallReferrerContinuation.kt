/*
 * Holds an optional install referrer client and suspends on the flow's install call.
 */
package pellevan.saykit.core

import com.android.installreferrer.api.InstallReferrerClient

internal class InstallReferrerContinuation(private val outer: ReferrerInstallFlow) {
    var referrerClient: InstallReferrerClient? = null
    suspend fun run() = outer.install()
}
