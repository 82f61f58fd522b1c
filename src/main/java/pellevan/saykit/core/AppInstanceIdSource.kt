/*
 * Declares the app instance id markers and a source that fetches the id from Firebase Analytics
 * through task callbacks.
 */
package pellevan.saykit.core

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics

interface AppInstanceIdObserver

interface AppInstanceIdSource

/** Asks Firebase Analytics for the app instance id. */
class FirebaseAppInstanceIdSource(private val context: Context) : AppInstanceIdSource {
    fun requestAppInstanceId(onSuccess: (String?) -> Unit, onFailure: (Throwable) -> Unit) {
        // The id arrives asynchronously; success may pass null, and a failure reaches onFailure
        // with its Throwable.
        FirebaseAnalytics.getInstance(context).appInstanceId
            .addOnSuccessListener { onSuccess(it) }
            .addOnFailureListener { onFailure(it) }
    }
}
