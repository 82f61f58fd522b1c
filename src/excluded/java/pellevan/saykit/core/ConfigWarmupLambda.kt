/*
 * Suspends until ConfigWarmer.warmUp finishes, taking no arguments and returning nothing.
 */
package pellevan.saykit.core

private suspend fun configWarmupLambda() {
    ConfigWarmer.warmUp()
}
