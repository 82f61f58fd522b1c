/*
 * Schedules a single broadcast to NotificationAlarmReceiver at triggerTime and returns the outcome
 * as a Result. Any earlier alarm for the same PendingIntent is cancelled first. An exact alarm is
 * set unless, on Android 12 and later, exact alarms are not allowed, in which case an inexact
 * allow-while-idle alarm is used. Failures are logged, sent to the error reporter and tracked
 * before the failure Result is returned, while cancellation is rethrown.
 */
package pellevan.saykit.core

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import androidx.core.app.AlarmManagerCompat
import java.util.concurrent.CancellationException
import pellevan.saykit.feature.notification.receiver.NotificationAlarmReceiver

/**
 * triggerTime is read as wall-clock milliseconds since the epoch, because both scheduling calls
 * use RTC_WAKEUP.
 */
internal class ScheduleAlarmLambda(
    private val scheduler: NotificationAlarmScheduler,
    private val triggerTime: Long
) {
    operator fun invoke(): Result<Unit> {
        val result = try {
            val intent = Intent(scheduler.alarmContext.getContext(), NotificationAlarmReceiver::class.java)
            // A fixed request code and the same receiver intent make every call resolve to one
            // PendingIntent; FLAG_UPDATE_CURRENT refreshes it instead of creating a second one.
            val pendingIntent = PendingIntent.getBroadcast(
                scheduler.alarmContext.getContext(),
                1000666,
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

            // Cancelling first leaves at most this one notification alarm pending, so a new call
            // replaces the previous trigger time.
            scheduler.alarmContext.getAlarmManager().cancel(pendingIntent)

            // canScheduleExactAlarms exists only from API level S, so the version check guards the
            // call; on older versions the exact branch is taken directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                !scheduler.alarmContext.getAlarmManager().canScheduleExactAlarms()
            ) {
                // The inexact fallback may be delivered later than triggerTime, but it can still
                // fire while the device is idle.
                AlarmManagerCompat.setAndAllowWhileIdle(
                    scheduler.alarmContext.getAlarmManager(),
                    AlarmManager.RTC_WAKEUP,
                    triggerTime,
                    pendingIntent
                )
            } else {
                AlarmManagerCompat.setExactAndAllowWhileIdle(
                    scheduler.alarmContext.getAlarmManager(),
                    AlarmManager.RTC_WAKEUP,
                    triggerTime,
                    pendingIntent
                )
            }
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        // Reporting runs only on the failure path, after the try, and the same Result is returned
        // in both cases.
        result.exceptionOrNull()?.let {
            scheduler.alarmContext.getLogger().logFailure("NotificationAlarmScheduler", "schedule", throwable = it)
            scheduler.alarmContext.getErrorReporter().recordException(it)
            ErrorTracker.track(scheduler.alarmContext.getEventSender(), "Cant schedule alarm: 1000666", it)
        }
        return result
    }
}
