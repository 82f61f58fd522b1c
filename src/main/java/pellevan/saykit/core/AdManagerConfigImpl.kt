package pellevan.saykit.core

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics

interface AppInstanceIdObserver

interface AdManagerConfig

/** Asks Firebase Analytics for the app instance id. */
class AdManagerConfigImpl(private val context: Context) : AdManagerConfig {
    fun requestAppInstanceId(onSuccess: (String?) -> Unit, onFailure: (Throwable) -> Unit) {
        FirebaseAnalytics.getInstance(context).appInstanceId
            .addOnSuccessListener { onSuccess(it) }
            .addOnFailureListener { onFailure(it) }
    }
}
