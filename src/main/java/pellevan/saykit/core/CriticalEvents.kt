package pellevan.saykit.core

/**
 * Event names (and name prefixes) sent at once rather than batched. The code lists none, so only
 * an event's privacy flag makes it critical.
 */
object CriticalEvents {
    val names: Set<String> = emptySet()
    val prefixes: List<String> = emptyList()
}
