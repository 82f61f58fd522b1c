/*
 * Final class that declares no fields, constructors or methods.
 */
package pellevan.saykit.core;

public final class EmptyHolder2 {
}
