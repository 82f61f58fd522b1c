/*
 * Supplies an Android Context to code that needs platform access.
 */
package pellevan.saykit.core;

import android.content.Context;

public interface ContextProvider3 {
   Context getContext();
}
