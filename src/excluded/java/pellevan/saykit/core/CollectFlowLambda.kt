/*
 * Collects the ad loader's reload signals, handing each to a FreezeCollector bound to the same
 * owner.
 */
package pellevan.saykit.core

class CollectFlowLambda(private val owner: AdFreezeManager) {
    suspend operator fun invoke() {
        val loader = owner.delegate.getAdLoader()
        val flow = loader.reloadSignals
        flow.collect(FreezeCollector(owner))
    }
}
