/*
 * Declares an abstract subtype of PurchaseCheckResult that adds no members.
 */
package pellevan.saykit.core;

public abstract class BaseComponent extends PurchaseCheckResult {}
