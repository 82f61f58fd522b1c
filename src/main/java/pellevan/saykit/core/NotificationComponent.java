/*
 * Bundles what notification code draws on: a log sink, the notification config, the notification
 * DAO and the dispatchers.
 */
package pellevan.saykit.core;

import pellevan.saykit.feature.notification.db.NotificationDao;

public interface NotificationComponent {
    LogSink getLogger();
    NotificationConfig getNotificationConfig();
    NotificationDao getNotificationDao();
    AppDispatchersImpl dispatchers();
}
