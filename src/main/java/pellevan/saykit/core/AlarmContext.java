/*
 * Lists what alarm-driven code needs: logging, an event logger, notification config, error
 * reporting, a Context and the system AlarmManager.
 */
package pellevan.saykit.core;

import android.app.AlarmManager;
import android.content.Context;

public interface AlarmContext {
    public abstract Logger getLogger();
    public abstract EventLogger getEventSender();
    public abstract NotificationConfig getNotificationConfig();
    public abstract ErrorReporter getErrorReporter();
    public abstract Context getContext();
    public abstract AlarmManager getAlarmManager();
}
