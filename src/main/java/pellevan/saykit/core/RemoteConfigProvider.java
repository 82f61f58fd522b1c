/*
 * SettingsProvider that returns the config currently held statically by RemoteConfigManager.
 */
package pellevan.saykit.core;

public class RemoteConfigProvider implements SettingsProvider {
    public final RemoteConfig getConfig() {
        return RemoteConfigManager.config;
    }
}
