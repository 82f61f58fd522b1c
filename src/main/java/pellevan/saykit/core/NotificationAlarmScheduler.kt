/*
 * Presents an AppContext as a SchedulerContext and switches the system-changes broadcast receiver
 * on or off. Each overridden property reads through to alarmContext on every access, so this class
 * caches nothing. updateInBackground cancels the alarm on the notification config's dispatcher.
 * setReceiverEnabled reads the receiver's current component state and writes a new one only when
 * it differs. Any failure is logged and tracked instead of thrown.
 */
package pellevan.saykit.core

import android.app.AlarmManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import kotlinx.coroutines.withContext
import pellevan.saykit.feature.notification.receiver.NotificationSystemChangesReceiver

internal class NotificationAlarmScheduler(context: AppContext) :
    SchedulerContext {

    internal val alarmContext: AlarmContext = context

    override val logger: Logger
        get() = alarmContext.logger

    override val eventSender: EventLogger
        get() = alarmContext.eventSender

    override val notificationConfig: NotificationConfig
        get() = alarmContext.notificationConfig

    override val errorReporter: ErrorReporter
        get() = alarmContext.errorReporter

    override val context: Context
        get() = alarmContext.context

    override val alarmManager: AlarmManager
        get() = alarmContext.alarmManager

    suspend fun updateInBackground() {
        // cancelAlarm runs on the notification config's dispatcher.
        withContext(notificationConfig.dispatcher) {
            cancelAlarm()
        }
    }

    fun setReceiverEnabled(isEnabled: Boolean) {
        val component = ComponentName(context, NotificationSystemChangesReceiver::class.java)
        // Exceptions from reading or writing the component state are captured here, so they reach
        // the logging below rather than the caller.
        val result = runCatching {
            val state = context.packageManager.getComponentEnabledSetting(component)
            // Only an explicit ENABLED counts as enabled. A receiver left at
            // COMPONENT_ENABLED_STATE_DEFAULT reads as disabled, so a request to enable it always
            // writes ENABLED, and a request to disable it writes nothing.
            val enabled = state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            if (enabled != isEnabled) {
                DebugLog.log(
                    logger,
                    "NotificationAlarmScheduler",
                    "setSystemChangesReceiverEnabled",
                    "isEnabled=$isEnabled"
                )
                val stateValue = if (isEnabled) {
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                } else {
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                }
                // DONT_KILL_APP lets the state change without the system stopping the app's
                // process.
                context.packageManager.setComponentEnabledSetting(
                    component,
                    stateValue,
                    PackageManager.DONT_KILL_APP
                )
            }
        }
        // A failure is logged and then reported through the event sender, with the requested state
        // included in the message.
        result.exceptionOrNull()?.let { error ->
            DebugLog.log(logger, "NotificationAlarmScheduler", "setSystemChangesReceiverEnabled", null, error)
            ErrorTracker.track(eventSender, "Cant set NotificationSystemChangesReceiver enabled: $isEnabled", error)
        }
    }
}
