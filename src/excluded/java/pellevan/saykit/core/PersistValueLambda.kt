/*
 * Passes its captured value, which may be null, to the owner's settings persist call.
 */
package pellevan.saykit.core

class PersistValueLambda(
    private val owner: GameContextStore,
    private val value: String?
) {
    operator fun invoke() {
        owner.context.settings.persist(value)
    }
}
