/*
 * Declares a single accessor through which holders hand out their AppConfigProvider.
 */
package pellevan.saykit.core;

public interface RepositoryHolder {
    AppConfigProvider getAppConfigProvider();
}
