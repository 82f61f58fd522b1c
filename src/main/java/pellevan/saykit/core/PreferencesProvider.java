/*
 * Supplies the SharedPreferences instance a component reads and writes.
 */
package pellevan.saykit.core;

import android.content.SharedPreferences;

public interface PreferencesProvider {
    SharedPreferences getPreferences();
}
