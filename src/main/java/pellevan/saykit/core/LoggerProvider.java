/*
 * Gives its implementer a single Logger.
 */
package pellevan.saykit.core;

public interface LoggerProvider {
    public abstract Logger getLogger();
}
