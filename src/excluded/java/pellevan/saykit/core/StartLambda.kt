/*
 * Suspends while the auth service held by the owning Initializer runs.
 */
package pellevan.saykit.core

internal class StartLambda(private val owner: Initializer) {

    suspend fun run() {
        owner.services.auth.run()
    }
}
