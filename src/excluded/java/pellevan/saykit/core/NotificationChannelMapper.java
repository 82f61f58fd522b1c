/*
 * A stateless function, used through INSTANCE, that maps a Notification to its channel id.
 */
package pellevan.saykit.core;

import kotlin.jvm.functions.Function1;

import pellevan.saykit.feature.notification.model.Notification;

public final class NotificationChannelMapper implements Function1 {
    public static final NotificationChannelMapper INSTANCE = new NotificationChannelMapper();

    /**
     * A non-Notification argument throws ClassCastException.
     */
    @Override
    public final Object invoke(Object obj) {
        return ((Notification) obj).getChannelId();
    }
}
