package pellevan.saykit.stubs;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Firebase Messaging's answer (firebase-messaging 24.1.0's {@code FirebaseMessaging.getToken}), which
 * needs Google Play services and Google's servers, neither of which is here: a Robolectric shadow that answers at
 * once with the {@link #token} a test sets. The rest of Firebase Messaging runs as it is.
 */
@Implements(FirebaseMessaging.class)
public class ShadowFirebaseMessaging {
    public static volatile String token;

    @Implementation
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
