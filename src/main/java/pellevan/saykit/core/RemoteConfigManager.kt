package pellevan.saykit.core

/**
 * The smallest piece of the config part's RemoteConfigManager that mediation reads (its current
 * config), until that part joins its own file here.
 */
internal object RemoteConfigManager {
    @JvmField
    val instance = this

    @JvmField
    internal var config = RemoteConfig()
}
