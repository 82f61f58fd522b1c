/*
 * Gives settings, logging, event sending and storage to whichever component implements it.
 */
package pellevan.saykit.core;

public interface AppServices {
    public abstract Settings getSettings();
    public abstract Logger getLogger();
    public abstract EventSender getEventSender();
    public abstract Storage getStorage();
}
