/*
 * Defers a suspending AdLoader3.loadAd call until run is invoked.
 */
package pellevan.saykit.core

internal class LoadAdAction(private val target: AdLoader3) {
    suspend fun run() = target.loadAd()
}
