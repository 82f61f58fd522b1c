/*
 * Abstract class declaring no members, usable only as a supertype.
 */
package pellevan.saykit.core;

public abstract class InternalDeepLink {
}
