/*
 * An empty abstract base class with no fields, methods or behaviour of its own.
 */
package pellevan.saykit.core;

public abstract class AbstractComponent {
}
