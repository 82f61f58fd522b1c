package pellevan.saykit.core

import kotlinx.coroutines.withContext

internal suspend fun NotificationAlarmScheduler.cancelAlarm() =
    run {
        MethodLogger.log(deps.logger, "NotificationAlarmScheduler", "cancel requestCode=1000666", null)
        // The cancel runs on the preferences dispatcher; the log line is written on the caller's.
        withContext(deps.preferences.dispatcher.value) {
            cancelScheduled()
        }
    }
