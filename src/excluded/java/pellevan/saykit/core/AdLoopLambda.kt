/*
 * Suspending extension that runs this remote config provider's loop through runLoop.
 */
package pellevan.saykit.core

internal suspend fun RemoteConfigProvider.adLoop() {
    runLoop()
}
