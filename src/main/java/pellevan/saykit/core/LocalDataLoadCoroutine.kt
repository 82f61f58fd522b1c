/*
 * Wraps the Initializer's loadLocalData call in a suspending run method.
 */
package pellevan.saykit.core

class LocalDataLoadCoroutine(private val owner: Initializer) {
    suspend fun run() {
        with(owner) {
            loadLocalData()
        }
    }
}
