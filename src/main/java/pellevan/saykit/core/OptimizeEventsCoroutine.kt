/*
 * Builds a coroutine block that trims the analytics events table when it grows too large. It logs
 * each run that goes past the count check. The count query sits outside runCatching, so its
 * failures still propagate.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope
import pellevan.shared.util.throwIfCancel

fun AnalyticsStorage.optimizeStorageBlock(): suspend CoroutineScope.() -> Unit = block@{

    val totalCount = eventsDao.getEventsCount()
    // Only the newest 13001 events are kept
    if (totalCount <= 13001) return@block

    serviceLocator.getLogger().logDebug("[AnalyticsStorage][optimizeStorageIfNeeded] Start totalCount=$totalCount")

    runCatching {
        val deletedCount = eventsDao.deleteEventsExceptNewest(13001)
        serviceLocator.getLogger().logDebug("[AnalyticsStorage][optimizeStorageIfNeeded] Finish deletedCount=$deletedCount")
    }.onFailure { e ->
        e.throwIfCancel()

        val message = "[AnalyticsStorage][optimizeStorageIfNeeded] Can't delete old events. Total count: $totalCount"
        serviceLocator.getLogger().logError(message, e)
        val crashReporter = serviceLocator.getCrashReporter()
        crashReporter.crashlytics.log(message)
        crashReporter.crashlytics.recordException(e)
    }
}
