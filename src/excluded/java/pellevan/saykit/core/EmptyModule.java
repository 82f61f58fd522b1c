/*
 * Module implementation that declares no fields or methods of its own.
 */
package pellevan.saykit.core;

public final class EmptyModule implements Module {

}
