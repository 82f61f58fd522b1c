/*
 * Adds access to an Android Activity on top of ContextHost.
 */
package pellevan.saykit.core;

import android.app.Activity;

public interface ActivityHost extends ContextHost {
    Activity getActivity();
}
