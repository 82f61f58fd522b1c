/*
 * Declares an abstract base type with no members, for other classes to extend.
 */
package pellevan.saykit.core;

public abstract class AbstractHolder {}
