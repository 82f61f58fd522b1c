/*
 * Forwards each ad event of the loader into its loadEvents collector, suspending while it
 * collects.
 */
package pellevan.saykit.core

internal class FlowForwarder(
    private val component: AdInterstitialLoader
) {
    suspend fun forward() {
        component.adEvents.collect(component.loadEvents)
    }
}
