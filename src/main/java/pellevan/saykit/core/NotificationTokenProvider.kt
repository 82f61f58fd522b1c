package pellevan.saykit.core

/**
 * Where the push token comes from (the push service of the store the game ships to). The host
 * sets it on the container; without one there is no token.
 */
fun interface NotificationTokenProvider {
    fun register(onToken: (String?) -> Unit, onError: (Throwable) -> Unit)

    companion object {
        val NONE = NotificationTokenProvider { onToken, _ -> onToken(null) }
    }
}
