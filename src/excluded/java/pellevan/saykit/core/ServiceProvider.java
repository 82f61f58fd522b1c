/*
 * Declares getters for a logger, an event tracker, an activity monitor, the current duration, a
 * key store and a Gson instance.
 */
package pellevan.saykit.core;

import com.google.gson.Gson;

import pellevan.shared.platform.CurrentDuration;

public interface ServiceProvider {
    Logger getLogger();

    EventLogger getTracker();

    ActivityMonitor getActivityMonitor();

    CurrentDuration getCurrentDuration();

    KeyStore getKeyStore();

    Gson getGson();
}
