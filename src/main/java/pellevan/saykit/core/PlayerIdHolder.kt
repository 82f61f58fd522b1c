/*
 * Keeps the current player id in memory. It is loaded from the shared PlayerDataStore at
 * construction, and each change is written back under that store's lock.
 */
package pellevan.saykit.core

class PlayerIdHolder(
    source: AppContext
) : PlayerIdManager, PlayerIdHolderSource, PlayerIdDependencies by source {

    @JvmField
    var playerId: String? = loadPlayerId()

    fun updatePlayerId(value: String?) {
        logger().log("[PlayerId][update] playerId=$value")
        // Null or unchanged ids are ignored, so they cause no store write and no analytics event.
        if (value == null || value == playerId) return
        val oldValue = playerId
        playerId = value
        // The storage keeps its data in PlayerDataStore
        playerDataStorage()
        synchronized(PlayerDataStore.lock) {
            PlayerDataStore.playerId = value
            PlayerDataStore.changes.tryEmit(Unit)
        }
        // The event carries the new id and the previous one, and the previous id is null on the
        // first set.
        analytics().track("update_player_id", extra = value, extra2 = oldValue)
    }

    fun loadPlayerId(): String? {
        playerDataStorage()
        val storedId = synchronized(PlayerDataStore.lock) { PlayerDataStore.playerId }
        logger().log("[PlayerId] playerId=$storedId")
        return storedId
    }
}
