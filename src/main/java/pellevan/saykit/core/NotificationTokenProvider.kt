package pellevan.saykit.core

import com.google.firebase.messaging.FirebaseMessaging

/**
 * Where the push token comes from: the container creates [FIREBASE] (Firebase Messaging, started
 * by the game's Firebase setup); a host may set another on the container.
 */
fun interface NotificationTokenProvider {
    fun register(onToken: (String?) -> Unit, onError: (Throwable) -> Unit)

    companion object {
        /** Asks Firebase Messaging for the token; without a started Firebase that is an error. */
        val FIREBASE = NotificationTokenProvider { onToken, onError ->
            runCatching { FirebaseMessaging.getInstance().token }
                .fold({ it.addOnSuccessListener(onToken).addOnFailureListener(onError) }, onError)
        }
    }
}
