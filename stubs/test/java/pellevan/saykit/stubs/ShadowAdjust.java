package pellevan.saykit.stubs;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionReadListener;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Adjust's answer (adjust-android 5.0.1's {@code Adjust.getAttribution}), whose callback waits for
 * Adjust's server, which cannot be reached here: a Robolectric shadow that answers at once with the
 * {@link #attribution} a test sets (none until then). The rest of Adjust runs as it is.
 */
@Implements(Adjust.class)
public class ShadowAdjust {
    public static volatile AdjustAttribution attribution;

    @Implementation
    public static void getAttribution(OnAttributionReadListener listener) {
        listener.onAttributionRead(attribution);
    }
}
