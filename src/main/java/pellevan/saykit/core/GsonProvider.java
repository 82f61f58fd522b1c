/*
 * Declares one accessor through which a Gson instance is obtained.
 */
package pellevan.saykit.core;

import com.google.gson.Gson;

public interface GsonProvider {
    Gson getGson();
}
