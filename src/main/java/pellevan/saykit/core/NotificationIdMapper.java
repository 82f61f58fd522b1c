/*
 * A stateless function, used through INSTANCE, that maps a Notification to its id.
 */
package pellevan.saykit.core;

import kotlin.jvm.functions.Function1;

import pellevan.saykit.feature.notification.model.Notification;

public final class NotificationIdMapper implements Function1 {
    public static final NotificationIdMapper INSTANCE = new NotificationIdMapper();

    @Override
    public final Object invoke(Object obj) {
        // A non-Notification argument throws ClassCastException.
        return ((Notification) obj).getId();
    }
}
