/*
 * Schedules delayed ad-freeze actions from remote config and cancels them when FreezeUtils signals
 * a change. startFreezeTasks launches five coroutines in scope that share freezeAd: one stores the
 * ad FreezeUtils reports, two clear it and cancel timeoutJob, and two reschedule timeoutJob or
 * freezeJob. Both jobs go through scheduleFreeze, which waits ad_freeze_timeout seconds and then
 * runs the action.
 */
package pellevan.saykit.core

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class AdFreezeManager(private val delegate: SayKitDependencies) : AdFreezeMonitor, AdFreezeDependencies by delegate {

    private var freezeTimeout = Duration.ZERO
    private var freezeJob: Job? = null
    private var timeoutJob: Job? = null
    private var freezeAd: AdEvent? = null
    private var freezeLogger: LoaderEvent? = null
    private var lastFreezeTimeout: Duration? = null
    private var lastTimeout = Duration.ZERO

    // Non-zero timeouts below 10 seconds are rejected; each rejected value is reported once.
    private fun isValidTimeout(timeout: Duration): Boolean {
        val seconds = timeout.inWholeSeconds
        val isValid = seconds == 0L || seconds >= 10
        // Only the latest rejected value is remembered, so 5 then 5 is logged once, but 5, 7, 5 is
        // logged three times.
        if (!isValid && timeout != lastFreezeTimeout) {
            lastFreezeTimeout = timeout
            analytics.logEvent(
                eventName = "sk_exception",
                extras = "ad_freeze_timeout: $seconds",
            )
        }
        return isValid
    }

    private fun scheduleFreeze(job: Job?, action: () -> Unit): Job? {
        // The config is read on each call, so a new ad_freeze_timeout affects only jobs scheduled
        // afterwards.
        val timeout = remoteConfig.config.runtime.ad_freeze_timeout.toDuration(DurationUnit.SECONDS)
        val seconds = remoteConfig.config.runtime.ad_freeze_timeout
        // A zero or invalid timeout cancels the passed job and returns null; the caller then
        // drops its reference.
        return if (seconds == 0 || !isValidTimeout(timeout)) null.also { job?.cancel() }
        else {
            // Cancelling first keeps one pending action per job slot, so two signals within the
            // delay leave only the second.
            job?.cancel()
            scope.launch {
                delay(timeout)
                action()
            }
        }
    }

    fun startFreezeTasks() {
        scope.launch {
            FreezeUtils.observeFreezeConditions(delegate) {
                freezeAd = it
            }
        }
        scope.launch {
            FreezeUtils.watchForFreezeAd(delegate) {
                freezeAd = null
                timeoutJob?.cancel()
            }
        }
        scope.launch {
            FreezeUtils.restartFreezeJob(delegate) {
                timeoutJob = scheduleFreeze(timeoutJob) {
                    // freezeAd is read when the delay ends, so it may be null after a reset.
                    FreezeUtils.handleFreezeTimeout(delegate, freezeAd)
                }
                lastTimeout = freezeTimeout
            }
        }
        scope.launch {
            FreezeUtils.collectFlow(delegate) {
                freezeJob = scheduleFreeze(freezeJob) {
                    FreezeUtils.triggerUnfreeze(delegate, freezeAd, freezeLogger)
                }
            }
        }
        scope.launch {
            FreezeUtils.flowReset(delegate) {
                freezeAd = null
                timeoutJob?.cancel()
            }
        }
    }
}
