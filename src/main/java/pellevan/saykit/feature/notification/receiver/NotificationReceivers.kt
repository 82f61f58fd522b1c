package pellevan.saykit.feature.notification.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.launch
import pellevan.saykit.SayKit
import pellevan.saykit.core.ServiceLocator

/** The alarm set for the next local notification: shows the due ones and sets the next alarm. */
class NotificationAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = sync(context, "Alarm", goAsync())
}

/** After a reboot, a clock or time zone change or an update, the alarm is set again. */
class NotificationSystemChangesReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = sync(context, "SystemChanges", goAsync())
}

/** Runs a sync, creating the SDK's container first when the process started for this broadcast. */
private fun sync(context: Context, reason: String, result: BroadcastReceiver.PendingResult) {
    SayKit.initialize(context)
    val services = ServiceLocator.appContext
    services.scope.launch {
        try {
            services.localNotifications().sync(reason)
        } finally {
            result.finish()
        }
    }
}
