package pellevan.saykit.core;

/**
 * The reply of live/migrate: reloadConfig 1 asks for a config reload; it is 0 until it is set.
 */
public final class ReloadInfo {
    private int reloadConfig;

    public final int getReloadConfig() {
        return reloadConfig;
    }

    public final void setReloadConfig(int reloadConfig) {
        this.reloadConfig = reloadConfig;
    }
}
