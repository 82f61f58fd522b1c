/*
 * Initializes the Facebook SDK and sets isInitialized, both while holding the lock on the facebook
 * service.
 */
package pellevan.saykit.core

import com.facebook.FacebookSdk

class FacebookInitializer(private val owner: Initializer) {
    suspend fun initialize() {
        val facebook = owner.services.facebook
        synchronized(facebook) {
            FacebookSdk.sdkInitialize(facebook.contextProvider.context)
            facebook.isInitialized.value = true
        }
    }
}
