package pellevan.saykit.core

// No-ops for the start's calls whose classes no file declares (start.md: adNetworks,
// sessionManager().start, remoteSettings().refresh). Each piece names what would replace it.

/** `adNetworks().start()`: replaced by the ad networks' start of the ad parts; does nothing. */
object AdNetworksImpl {
    fun start() = Unit
}

/**
 * `sessionManager().start()` on the rewarded loader (SessionManagerImpl, ads_full.md B1): replaced
 * by the loader's own start; does nothing.
 */
fun SessionManagerImpl.start() = Unit

/** `remoteSettings().refresh()`: replaced by the live-updates refresh (LiveUpdatesManager); does nothing. */
object RemoteSettingsImpl {
    fun refresh() = Unit
}
