/*
 * Suspending shortcut that starts a session by calling start with StartMode.Start.
 */
package pellevan.saykit.core

internal suspend fun SessionStarter.startSession() {
    start(StartMode.Start)
}
