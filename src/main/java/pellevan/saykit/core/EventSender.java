package pellevan.saykit.core;

/**
 * The event API under the name some callers give it.
 */
public interface EventSender extends Analytics {
}
