/*
 * Deep-link result carrying web shop arguments in their insertion order.
 */
package pellevan.saykit.core

data class WebShopResult(val arguments: LinkedHashMap<String, Any?>) : InternalDeepLink()
