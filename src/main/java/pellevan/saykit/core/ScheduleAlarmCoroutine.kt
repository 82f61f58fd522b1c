/*
 * Logs the requested alarm time, then runs the owner's alarm scheduling on the notification
 * config's dispatcher and returns its result.
 */
package pellevan.saykit.core

import kotlinx.coroutines.withContext

internal class ScheduleAlarmCoroutine(private val owner: NotificationAlarmScheduler, private val time: Long) {
    suspend fun schedule(): Any? {
        owner.deps.logger.log("NotificationAlarmScheduler", "schedule", "time=$time")
        return withContext(owner.deps.notificationConfig.dispatcher.value) {
            owner.scheduleAlarm(time)
        }
    }
}
