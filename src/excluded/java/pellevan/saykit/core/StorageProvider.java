/*
 * Supplies the app config provider and config cache a component reads.
 */
package pellevan.saykit.core;

public interface StorageProvider {
    AppConfigProvider getDatabase();
    ConfigCache getCache();
}
