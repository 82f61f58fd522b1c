/*
 * Implements EventHandler with an empty body and a public no-argument constructor.
 */
package pellevan.saykit.core;

public final class NoOpHandler implements EventHandler {

    public NoOpHandler() {
    }
}
