package pellevan.saykit.core

import kotlinx.coroutines.launch

// Placeholders for the ad parts the start calls before they are joined. This file is removed
// when AdManager.kt (with its loaders and LiveUpdatesManager) joins; each piece names what
// replaces it.

/**
 * `mediation().start()`: replaced by AdManager (`MediationManagerImpl = AdManager`,
 * `start()` = `startMediation()`). Until then it starts MAX as AdManager.initializeAdUnits does,
 * without the ad units, on the container's scope.
 */
class MediationManagerImpl(private val services: AppContext) {
    fun start() {
        services.scope.launch { services.maxInitializer.configureMediation() }
    }
}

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
