/*
 * Fetches the install referrer and reports the outcome to the tracker until one fetch succeeds.
 * init returns at once when a pref marks the referrer as already sent. Otherwise it launches an
 * InstallReferrerLookup on the shared scope and waits at most 500 ms for the wasLoaded flow to
 * turn true. processResult sends a ReferrerResult to onOk and maps each error state to an
 * install_referrer_error event. Only onOk sets the sent flag, so after an error the next init
 * tries again.
 */
package pellevan.saykit.core

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class InstallReferrerManager(
    appContext: AppContext,
) : AsyncDependencies, InstallReferrerDependencies by appContext {

    var installReferrer: String? = null

    suspend fun init() {
        logger.log("[InstallReferrerManager][init]")

        val isSent = ResultCodes.isOk(Prefs.getInt("SAYKIT_INSTALL_REFERRER_SENT"))

        if (isSent) {
            return
        }

        val startTime = currentDuration.value

        val wasLoaded = MutableStateFlow(false)
        scope.launch(
            block = InstallReferrerLookup(
                this,
                wasLoaded,
                startTime,
            ),
        )

        // When the timeout expires, init simply returns with installReferrer possibly still null.
        // The launched lookup is a separate coroutine and is not cancelled.
        withTimeoutOrNull(timeout = 500.milliseconds) {
            wasLoaded.first { it }
        }
    }

    fun logError(detail: String?) {
        tracker.track(
            name = "install_referrer_error",
            extra = detail,
        )
    }

    fun onOk(
        result: ReferrerResult,
        loadTime: Duration,
    ) {
        logger.log("[InstallReferrerManager][onOk] result=$result, loadTime=$loadTime")

        Prefs.putInt("SAYKIT_INSTALL_REFERRER_SENT", 1)

        installReferrer = result.installReferrer

        // Durations are cut down to whole seconds, so a load of 1.8 s reports value3 = 1.
        tracker.track(
            name = "install_referrer",
            value = result.referrerClickTimestampServerSeconds.toInt(),
            value2 = result.installVersion.toInt(),
            value3 = loadTime.inWholeSeconds.toInt(),
            extra = result.installReferrer,
        )
    }

    fun processResult(
        installReferer: InstallReferrerState,
        loadTime: Duration,
    ) {
        logger.log("[InstallReferrerManager][processResult] result=$installReferer, loadTime=$loadTime")

        when (installReferer) {
            is ReferrerResult -> onOk(installReferer, loadTime)
            is DeveloperErrorState -> logError("DEVELOPER_ERROR")
            is FeatureNotSupportedState -> logError("FEATURE_NOT_SUPPORTED")
            is PermissionErrorState -> logError("PERMISSION_ERROR")
            is ReferrerErrorState -> {
                // A details error is logged, tracked as sk_exception, recorded in Crashlytics and
                // then reported again through logError, so it produces two tracker events.
                val error = installReferer.error
                logger.log(TAG_ON_REFERRER_DETAILS_ERROR, error)
                tracker.track(
                    name = "sk_exception",
                    extra = TAG_ON_REFERRER_DETAILS_ERROR,
                    extra2 = error.message,
                )
                crashReporter.crashlytics.recordException(error)
                logError(error.message)
            }
            is ServiceDisconnectedState -> logError("SERVICE_DISCONNECTED")
            is ServiceUnavailableState -> logError("SERVICE_UNAVAILABLE")
            is UnknownErrorCode -> logError("UNKNOWN(code=${installReferer.code})")
        }
    }

    companion object {
        private const val TAG_ON_REFERRER_DETAILS_ERROR =
            "[InstallReferrerManager][onReferrerDetailsError]"
    }
}
