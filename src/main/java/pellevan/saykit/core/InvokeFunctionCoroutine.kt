/*
 * Wraps a one-argument call as a coroutine block; function runs only when launched.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope

fun <T> invokeFunctionBlock(
    function: (T) -> Unit,
    value: T,
): suspend CoroutineScope.() -> Unit = {
    function(value)
}
