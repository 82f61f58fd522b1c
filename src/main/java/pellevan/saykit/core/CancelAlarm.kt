package pellevan.saykit.core

import kotlinx.coroutines.withContext

internal suspend fun NotificationAlarmScheduler.cancelAlarm() =
    run {
        MethodLogger.log(deps.logger, "NotificationAlarmScheduler", "cancel requestCode=1000666", null)
        // The cancel runs on the notification config's dispatcher; the log line is written on the caller's.
        withContext(deps.notificationConfig.dispatcher.value) {
            cancelScheduled()
        }
    }
