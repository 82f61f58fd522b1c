package pellevan.saykit.core

/** Read access to the remote config; RemoteConfigProvider is it, over RemoteConfigManager.config. */
interface SettingsProvider {
    companion object {
        /** The current remote config (as UserStateService reads it). */
        fun get(): RemoteConfig = RemoteConfigManager.config
    }
}
