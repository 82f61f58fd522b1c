package pellevan.saykit.core

internal class EventForwardLambda(private val owner: AdInPlayController) {
    suspend operator fun invoke() {
        // Throws ClassCastException if inPlayAdLoader is not an InPlayAdLoader; collect suspends until
        // the flow ends.
        val loader = owner.inPlayAdLoader as InPlayAdLoader
        loader.adEvents.collect(owner.events)
    }
}
