package pellevan.saykit.core;

/**
 * The event API under the name some callers give it; its statics are EventLogger's (static
 * interface methods are not inherited).
 */
public interface EventSender extends Analytics {

    static void trackStateEvent(EventLogger logger, String name, String label1, String label2, String label3, int value1, int value2, int value3, String extra1, String extra2, int mask) {
        EventLogger.trackEvent(logger, name, label1, label2, label3, value1, value2, value3, extra1, extra2, mask);
    }

    static void trackEvent(EventLogger logger, String name, String label1, String label2, String label3, long value1, long value2, long value3, long value4, String extra1, String extra2, String extra3, int mask) {
        EventLogger.trackLongEvent(logger, name, label1, label2, label3, value1, value2, value3, value4, extra1, extra2, extra3, mask);
    }
}
