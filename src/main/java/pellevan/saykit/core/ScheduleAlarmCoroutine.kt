package pellevan.saykit.core

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class ScheduleAlarmCoroutine(private val owner: NotificationAlarmScheduler, private val time: Long) {
    suspend fun schedule(): Any? {
        owner.deps.logger.log("NotificationAlarmScheduler", "schedule", "time=$time")
        // The dispatcher is read on each call; scheduleAlarm runs on it after the request is
        // logged.
        val dispatcher: CoroutineDispatcher = owner.deps.notificationConfig.dispatcher.value
        return withContext(dispatcher) ScheduleAlarmLambda@{
            owner.scheduleAlarm(time)
        }
    }
}
