package pellevan.saykit.core;

/**
 * Mutable int holder; the value is 0 until it is set.
 */
public final class ReloadConfigHolder {
    private int reloadConfig;

    public final int getReloadConfig() {
        return reloadConfig;
    }

    public final void setReloadConfig(int reloadConfig) {
        this.reloadConfig = reloadConfig;
    }
}
