package pellevan.shared.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.cancellation.CancellationException

/** Throws the coroutine's CancellationException when it is no longer active. */
suspend fun checkIsActive() = currentCoroutineContext().ensureActive()

/** Rethrows a cancellation, so that a catch-all still lets it propagate. */
fun Throwable.throwIfCancel() {
    if (this is CancellationException) throw this
}

/** Cancels every job started in the scope and keeps the scope usable. */
fun CoroutineScope.clear() = coroutineContext.cancelChildren()
